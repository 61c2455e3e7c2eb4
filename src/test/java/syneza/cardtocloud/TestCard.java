package syneza.cardtocloud;

import syneza.cardtocloud.edf.EdfCrc;
import syneza.cardtocloud.service.CardService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntFunction;

/**
 * Writes card folders in the card formats (identification, STR.edf, night profile EDF files and
 * their CRC files) and points the program's card locators at a folder standing for /media.
 */
public final class TestCard {
	public static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMdd_HHmmss");

	private TestCard() {
	}

	/**
	 * Makes FlowGenCard and CardService look for volumes in mediaRoot, as they do in /media on Linux.
	 */
	public static void useMediaRoot(Path mediaRoot) throws Exception {
		CardVolumeLocator locator = new CardVolumeLocator() {
			@Override
			protected File createFileWithPath(String path) {
				return mediaRoot.toFile();
			}
		};
		locator.setOsNameUtility(new OsNameUtility() {
			@Override
			public String getOsName() {
				return "Linux";
			}
		});
		FlowGenCard.cardVolumeLocator = locator;
		Field serviceLocator = CardService.class.getDeclaredField("cardVolumeLocator");
		serviceLocator.setAccessible(true);
		serviceLocator.set(null, locator);
	}

	/**
	 * Identification.tgt and its CRC file, and an STR.edf of the given days from start with its CRC
	 * file.
	 */
	public static Path card(Path volume, String serial, int mid, int vid, LocalDateTime start, int days) throws IOException {
		Files.createDirectories(volume);
		Path id = Files.writeString(volume.resolve("Identification.tgt"),
			String.format("#SRN %s%n#PNA FlowGen_%d%n#MID %d%n#VID %d%n", serial, mid, mid, vid));
		crcFile(id);
		Path str = edf(volume.resolve("STR.edf"), start, 86400, days, false,
			List.of(new Signal("MaskOn", -1, 1440, -1, 1440, 1, r -> new short[]{(short) (300 + r)})));
		crcFile(str);
		return volume;
	}

	/**
	 * The .crc file beside the file: its CRC16, low byte first.
	 */
	public static Path crcFile(Path file) throws IOException {
		long crc = EdfCrc.getCheckSum(Files.readAllBytes(file));
		String name = file.getFileName().toString();
		return Files.write(file.resolveSibling(name.substring(0, name.lastIndexOf('.')) + ".crc"),
			new byte[]{(byte) crc, (byte) (crc >> 8)});
	}

	/**
	 * One EDF signal: its header fields and the samples of each record, or the raw bytes of an
	 * annotation signal.
	 */
	public static class Signal {
		final String label;
		final double physicalMin, physicalMax;
		final int digitalMin, digitalMax, samples;
		final IntFunction<short[]> values;
		final IntFunction<byte[]> bytes;

		public Signal(String label, double physicalMin, double physicalMax, int digitalMin, int digitalMax, int samples,
				IntFunction<short[]> values) {
			this(label, physicalMin, physicalMax, digitalMin, digitalMax, samples, values, null);
		}

		private Signal(String label, double physicalMin, double physicalMax, int digitalMin, int digitalMax, int samples,
				IntFunction<short[]> values, IntFunction<byte[]> bytes) {
			this.label = label;
			this.physicalMin = physicalMin;
			this.physicalMax = physicalMax;
			this.digitalMin = digitalMin;
			this.digitalMax = digitalMax;
			this.samples = samples;
			this.values = values;
			this.bytes = bytes;
		}

		public static Signal annotations(int samples, IntFunction<String> talsOfRecord) {
			return new Signal("EDF Annotations", -1, 1, -32768, 32767, samples, null,
				r -> talsOfRecord.apply(r).getBytes(StandardCharsets.UTF_8));
		}

		byte[] record(int r) {
			ByteBuffer buffer = ByteBuffer.allocate(2 * samples).order(ByteOrder.LITTLE_ENDIAN);
			if (bytes != null) {
				buffer.put(bytes.apply(r));
			} else {
				for (short value : values.apply(r)) {
					buffer.putShort(value);
				}
			}
			return buffer.array();
		}
	}

	/**
	 * A Crc16 signal whose sample is the CRC16 of the record's other signals, wrong in badRecord.
	 */
	public static Signal crc16(List<Signal> others, int badRecord) {
		return new Signal("Crc16", -32768, 32767, -32768, 32767, 1, r -> {
			ByteArrayOutputStream record = new ByteArrayOutputStream();
			for (Signal signal : others) {
				record.writeBytes(signal.record(r));
			}
			long crc = EdfCrc.getCheckSum(record.toByteArray());
			return new short[]{(short) (r == badRecord ? crc ^ 0x5555 : crc)};
		});
	}

	/**
	 * An EDF (or EDF+) file with the header and signal header CRCs the night profile checker reads.
	 */
	public static Path edf(Path path, LocalDateTime start, int recordSeconds, int records, boolean plus, List<Signal> signals)
			throws IOException {
		int ns = signals.size();
		StringBuilder signalHeader = new StringBuilder();
		for (Signal s : signals) signalHeader.append(field(s.label, 16));
		for (Signal s : signals) signalHeader.append(field("", 80));
		for (Signal s : signals) signalHeader.append(field("", 8));
		for (Signal s : signals) signalHeader.append(field(number(s.physicalMin), 8));
		for (Signal s : signals) signalHeader.append(field(number(s.physicalMax), 8));
		for (Signal s : signals) signalHeader.append(field(String.valueOf(s.digitalMin), 8));
		for (Signal s : signals) signalHeader.append(field(String.valueOf(s.digitalMax), 8));
		for (Signal s : signals) signalHeader.append(field("", 80));
		for (Signal s : signals) signalHeader.append(field(String.valueOf(s.samples), 8));
		for (Signal s : signals) signalHeader.append(field("", 32));
		String tail = field("", 80 - 17) + field("", 80)
			+ field(start.format(DateTimeFormatter.ofPattern("dd.MM.yy")), 8)
			+ field(start.format(DateTimeFormatter.ofPattern("HH.mm.ss")), 8)
			+ field(String.valueOf(256 + 256 * ns), 8) + field(plus ? "EDF+C" : "", 44)
			+ field(String.valueOf(records), 8) + field(String.valueOf(recordSeconds), 8) + field(String.valueOf(ns), 4);
		String crcs = String.format("XXXXXXXX%04X %04X", EdfCrc.getCheckSum(ascii(tail)), EdfCrc.getCheckSum(ascii(signalHeader.toString())));
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		file.writeBytes(ascii(field("0", 8) + crcs + tail + signalHeader));
		for (int r = 0; r < records; r++) {
			for (Signal signal : signals) {
				file.writeBytes(signal.record(r));
			}
		}
		Files.createDirectories(path.getParent());
		return Files.write(path, file.toByteArray());
	}

	/**
	 * A night profile session in the S10 layout: PLD.edf (the *.2s signals and Crc16, one record a
	 * minute, IPAP 10 cmH2O, leak 0.2/0.4 L/s), EVE.edf (a Hypopnea at 120 s for 12 s, an Obstructive
	 * apnea at 300 s for 20 s, an unknown text) and SAD.edf (SpO2), with the CRC files of PLD and EVE.
	 * Record badRecord of the PLD file gets a wrong Crc16.
	 */
	public static void session(Path dayFolder, LocalDateTime start, int minutes, int badRecord) throws IOException {
		String stamp = start.format(STAMP);
		List<Signal> pld = new ArrayList<>(List.of(
			new Signal("Press.2s", 0, 30, 0, 1500, 30, r -> fill(30, 500)),
			new Signal("EprPress.2s", 0, 30, 0, 1500, 30, r -> fill(30, 400)),
			new Signal("Leak.2s", 0, 2, 0, 100, 30, r -> halves(30, 10, 20)),
			new Signal("RespRate.2s", 0, 60, 0, 600, 30, r -> fill(30, 150)),
			new Signal("TidVol.2s", 0, 4, 0, 200, 30, r -> fill(30, 25)),
			new Signal("MinVent.2s", 0, 30, 0, 300, 30, r -> fill(30, 60))));
		pld.add(crc16(new ArrayList<>(pld), badRecord));
		crcFile(edf(dayFolder.resolve(stamp + "_PLD.edf"), start, 60, minutes, false, pld));
		crcFile(edf(dayFolder.resolve(stamp + "_EVE.edf"), start, 60, 1, true, List.of(Signal.annotations(100,
			r -> "+0\u0014\u0014\0+120\u001512\u0014Hypopnea\u0014\0+300\u001520\u0014Obstructive apnea\u0014\0+400\u00155\u0014Snore burst\u0014\0"))));
		List<Signal> sad = new ArrayList<>(List.of(new Signal("SpO2.1s", 0, 100, 0, 100, 60, r -> halves(60, 95, 93))));
		sad.add(crc16(new ArrayList<>(sad), -1));
		edf(dayFolder.resolve(stamp + "_SAD.edf"), start, 60, minutes, false, sad);
	}

	public static short[] fill(int samples, int value) {
		short[] values = new short[samples];
		java.util.Arrays.fill(values, (short) value);
		return values;
	}

	/**
	 * First half one value, second half another.
	 */
	public static short[] halves(int samples, int first, int second) {
		short[] values = fill(samples, first);
		java.util.Arrays.fill(values, samples / 2, samples, (short) second);
		return values;
	}

	private static String number(double value) {
		return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
	}

	private static String field(String value, int length) {
		return String.format("%-" + length + "s", value);
	}

	private static byte[] ascii(String text) {
		return text.getBytes(StandardCharsets.US_ASCII);
	}
}
