/*
 * Reads night-profile signals out of an EDF file and reduces them to per-minute values. A
 * subclass's parse sets currentEdf, typically through openEdfFile, then calls
 * nightProfileCrcValidated before reading signals. That order matters because the call creates
 * nightProfileValidationChecker, whose CRC results getAllValuesForSignal consults.
 * getNightProfileSignalValues then reads every sample of a signal, writing invalidSignalValue for
 * records whose CRC failed. It downsamples each minute by minimum or average over in-range samples
 * and rounds to three decimals. Signals are located by label or by header position according to
 * edfReadMode.
 */
package syneza.cardtocloud.nightprofile;

import com.resmed.java.edf.EDFFile;
import com.resmed.java.edf.EDFPosition;
import com.resmed.java.edf.datarecord.EDFNumericalDataRecord;
import com.resmed.java.edf.exceptions.EDFComplianceException;
import com.resmed.java.edf.exceptions.EDFParseException;
import com.resmed.java.edf.header.EDFHeaderProperties;
import com.resmed.java.edf.signals.EDFNumericSignal;
import com.resmed.java.edf.signals.EDFSignal;

import syneza.cardtocloud.AppletLog;
import syneza.cardtocloud.EcoUtils;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class AbstractNightProfileEdfProcessor
{
	/**
	 * Shared by every read method; it must be set before any of them runs.
	 */
	protected EDFFile currentEdf;
	protected final EdfReadMode edfReadMode;
	protected NightProfileValidationChecker nightProfileValidationChecker;
	
	public AbstractNightProfileEdfProcessor(EdfReadMode edfReadMode)
	{
		this.edfReadMode = edfReadMode;
	}

	public abstract void parse() throws PrivilegedActionException, IOException,
			EDFComplianceException, EDFParseException;

	protected NightProfileSignalData getNightProfileSignalValues(
			EdfSignalInterface signal,
			int samplesPerMin,
			float invalidSignalValue
			) throws EDFComplianceException, IOException, EDFParseException
	{
		// The returned signal data includes the minutes between the session date and the EDF
		// start, both derived through EcoUtils.
		Calendar edfStartDate = EcoUtils.edfStartDateToCalendar(currentEdf.getHeader().getStartDate());
		Calendar sessionDate = EcoUtils.edfStartDateToSessionDate(edfStartDate);
		// The full-resolution array is kept in the result next to its downsampled form.
		float[] detailedData = getAllValuesForSignal(signal, invalidSignalValue);
		
		return new NightProfileSignalData(
			edfStartDate,
			EcoUtils.differenceInMinutes(sessionDate, edfStartDate),
			downsampleSignalValues(signal, detailedData,
					samplesPerMin, invalidSignalValue), detailedData);		
	}
	
	protected float[] getAllValuesForSignal(EdfSignalInterface flowGenEdfSignal, float invalidSignalValue) throws IOException, EDFParseException, EDFComplianceException
	{
		List<Float> result = new ArrayList<>();
		EDFNumericSignal edfSignal = toEdfSignal(flowGenEdfSignal);
		
		// An unresolved signal yields an empty array. An empty array downsamples to an empty
		// result without error, since 0 divides evenly and the loop never runs.
		if (edfSignal != null) {
			Map<Long, Boolean> crcValidationResults = nightProfileValidationChecker.getCrcValidationResults();
			
			for (EDFPosition pos : currentEdf) {
				boolean crcValidationSuccessful = true;
				long filePosition = pos.getFilePosition();
				// Record positions missing from the CRC map count as valid.
				if (crcValidationResults.containsKey(filePosition)) {
					crcValidationSuccessful = crcValidationResults.get(filePosition);
				}
				
				
				EDFNumericalDataRecord dataRecord = currentEdf.read(edfSignal, pos);
				for (float v : dataRecord.getValues())
				{
					// A failed CRC discards the whole record. Each of its samples becomes null,
					// which toPrimitiveArray later turns into invalidSignalValue.
					if (!crcValidationSuccessful) {
						result.add(null);
					} else {
						result.add(v * flowGenEdfSignal.getScaleFactor());
					}
				}
			}
			
		}
		
		return toPrimitiveArray(result, invalidSignalValue);
	}
	
	protected float[] downsampleSignalValues(EdfSignalInterface signal, float[] values,
			int samplesPerMin,
			float invalidSignalValue
			)
	{
		EDFNumericSignal edfSignal = toEdfSignal(signal);
		
		// samplesPerMin must divide the sample count exactly. For example, 300 samples at 25 per
		// minute give 12 values, while 301 throws. A samplesPerMin of 0 fails with
		// ArithmeticException here.
		if (values.length % samplesPerMin != 0)
		{
			throw new RuntimeException(String.format(
					"Expected number of data samples for signal='%s' to be divisible by %d, but actual total samples is %d",
					edfSignal.getLabel(), samplesPerMin, values.length));
		}
		
		float[] downsampled = new float[values.length / samplesPerMin];
		// Locale.US fixes "." as the separator so Float.valueOf can parse the formatted text.
		// Under a comma-decimal locale the parse would fail.
		DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));
		
		for (int indexDownsample = 0, indexValues = 0; indexValues < values.length; indexValues += samplesPerMin, indexDownsample++)
		{
			try
			{
				switch (signal.getDownSamplingMethod())
				{
					case MIN:
						// The range bounds are scaled by the same factor as the samples, so both
						// are compared in the same units. Samples outside that range, including
						// replacement values that fall outside it, are skipped.
						downsampled[indexDownsample] = getMinimum(values, indexValues, samplesPerMin,
								getPhysicalMin(edfSignal) * signal.getScaleFactor(),
								getPhysicalMax(edfSignal) * signal.getScaleFactor());
						break;
					case AVERAGE:
					default:
						downsampled[indexDownsample] = getAverage(values, indexValues, samplesPerMin,
								getPhysicalMin(edfSignal) * signal.getScaleFactor(),
								getPhysicalMax(edfSignal) * signal.getScaleFactor());
						break;					
				}
			}
			catch (AllDataIsOutOfRangeException e)
			{
				// A minute with no in-range sample is reported as invalidSignalValue instead of
				// failing the whole signal.
				downsampled[indexDownsample] = invalidSignalValue;
			}
			
			//Round off to three decimal places
			downsampled[indexDownsample] = Float.valueOf(df.format(downsampled[indexDownsample]));
		}
		
		return downsampled;
	}
	
	/**
	 * The first loop finds the first in-range sample and the second loop scans the rest. Window
	 * [-1, 5, 3, 99] with range 0..10 finds 5 at i=1, then 3, and returns 3. If nothing is in
	 * range, i equals length, the second loop does not run, and the method throws.
	 */
	protected static float getMinimum(float[] values, int start, int length, float minValueInclusive, float maxValueInclusive)
	{
		float minimum = 0;
		//boolean set for the first valid minimal value in the array, because the initial
		//minimum value can accidentally be 0 (zero) because it's a default
		boolean foundFirstValidMinimumValue = false;
		int i;
		for (i = 0; i < length; i++)
		{
			float value = values[start + i];
			if (value >= minValueInclusive && value <= maxValueInclusive) {
				minimum = value;
				foundFirstValidMinimumValue = true;
				break;
			}
		}
		
		for (int j = i + 1; j < length; j++) {
			float value = values[start + j];
			//In range and less than previous minimum value
			if (value >= minValueInclusive && value <= maxValueInclusive && value < minimum) {
				minimum = value;
			}
		}
		
		if (!foundFirstValidMinimumValue)
		{
			throw new AllDataIsOutOfRangeException(
					String.format("No values were found in the array to find a minimum value; from=%d, count=%d, minValueInclusive=%f, maxValueInclusive=%f",
							start, length, minValueInclusive, maxValueInclusive));
		}
		
		return minimum;
	}
	
	/**
	 * Summing in double limits rounding error. Window [2, 4, 100] with range 0..10 skips 100 and
	 * returns (2+4)/2 = 3.
	 */
	protected static float getAverage(float[] values, int start, int length, float minValueInclusive, float maxValueInclusive)
	{
		double sum = 0;
		int sampleCount = 0;
		
		//Loop 'length' times, but since data may not be complete discard out of range data that may be splattered throughout the data
		for (int i = 0; i < length; ++i)
		{
			float value = values[start + i];
			if (value < minValueInclusive || value > maxValueInclusive) continue;
			++sampleCount;
			sum += value;
		}
		
		//Sanity check to prevent divide by zero errors if nothing was added or the data is entirely out of range
		if (sampleCount == 0)
		{
			throw new AllDataIsOutOfRangeException(
					String.format("No values were found in the array to create an average with; from=%d, count=%d, minValueInclusive=%f, maxValueInclusive=%f, sampleCount=%d",
							start, length, minValueInclusive, maxValueInclusive, sampleCount));
		}
		
		return (float) (sum / sampleCount);
	}
	
	/**
	 * BY_LABEL looks the signal up by its label. Every other mode uses getOrder as an index and
	 * returns null when it falls outside the header's signals.
	 */
	protected EDFNumericSignal toEdfSignal(EdfSignalInterface signal)
	{
		switch (edfReadMode)
		{
			case BY_LABEL:
				//Look the signal up by its label
				return (EDFNumericSignal) currentEdf.getHeader().getSignal(signal.getEdfLabel());
			default:
				//Look the signal up by its position in the header
				EDFSignal<?>[] signals = currentEdf.getHeader().getSignals();
				if (0 <= signal.getOrder() && signal.getOrder() < signals.length)
				{
					return (EDFNumericSignal) signals[signal.getOrder()];
				}
				return null;
		}
	}
	
	private float getPhysicalMax(EDFNumericSignal signal)
	{
		// The header stores physical bounds as text; a non-numeric value throws
		// NumberFormatException.
		return Float.parseFloat(signal.getProperty(EDFHeaderProperties.PHYSICAL_MAX));
	}
	
	private float getPhysicalMin(EDFNumericSignal signal)
	{
		return Float.parseFloat(signal.getProperty(EDFHeaderProperties.PHYSICAL_MIN));
	}
	
	/**
	 * Null entries mark samples from CRC-failed records.
	 */
	protected float[] toPrimitiveArray(List<Float> values, float nullReplacement)
	{
		float[] result = new float[values.size()];
		
		for (int i = 0; i < result.length; ++i)
		{
			Float value = values.get(i);
			result[i] = value == null ? nullReplacement : value;
		}
		
		return result;
	}
	
	protected EDFFile openEdfFile(final File edf) throws PrivilegedActionException
	{
		// Any EDFParseException or IOException from opening the file reaches the caller wrapped in
		// PrivilegedActionException.
		return AccessController.doPrivileged(new PrivilegedExceptionAction<EDFFile>()
		{
			
			@Override
			public EDFFile run() throws EDFParseException, IOException
			{
				return new EDFFile(edf);
			}
		});
	}

	protected boolean validateEdfContents()
	{
		return edfReadMode == EdfReadMode.BY_LABEL;
	}
	
	protected boolean nightProfileCrcValidated() throws IOException,
			PrivilegedActionException, EDFComplianceException, EDFParseException
	{
		// Each call replaces the checker, so CRC results always belong to the currentEdf at the
		// time of the call.
		nightProfileValidationChecker = new NightProfileValidationChecker(
				currentEdf);
		
		//Contents are only validated when signals are read by label
		if (validateEdfContents())
		{
			try
			{
				nightProfileValidationChecker.validateHeaders();
			}
			catch (NightProfileValidationException e)
			{
				AppletLog.log(String.format(
						"nightProfileCrcValidated() - Header validation failed for %s file: %s",
						getClass().getSimpleName(),
						currentEdf.getFile().getCanonicalPath()), e);
				// Only a header failure yields false, after logging the file's path. A failure in
				// validateBody propagates as an exception instead.
				return false;
			}

			nightProfileValidationChecker.validateBody();
		}
		
		// In BY_POSITION mode this is reached without any validation.
		return true;
	}
	
	/**
	 * Package-private, so same-package code can install an already-open file without openEdfFile.
	 */
	void setCurrentEdf(EDFFile currentEdf)
	{
		this.currentEdf = currentEdf;
	}
	
	/**
	 * Any value other than MIN falls through to averaging in downsampleSignalValues.
	 */
	public enum SignalDownsamplingMethod
	{
		MIN,
		AVERAGE
	}
	
	/**
	 * BY_LABEL also turns on header and body validation through validateEdfContents.
	 */
	public enum EdfReadMode
	{
		BY_POSITION,
		BY_LABEL
	}

	/**
	 * The label serves BY_LABEL lookup and the order serves positional lookup. The scale factor
	 * multiplies both the raw samples and the physical range bounds.
	 */
	public interface EdfSignalInterface
	{
		String getEdfLabel();
		int getOrder();
		float getScaleFactor();
		SignalDownsamplingMethod getDownSamplingMethod();
	}
}
