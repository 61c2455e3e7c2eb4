/*
 * Builds and shows a read-only text window that describes the program, with its name and log
 * folder filled in from ApplicationUtil. Each call to createHelpPanel opens a new frame.
 */
package syneza.application;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JTextArea;

/**
 * The Help window: what the program does and where its log is.
 */
public class HelpPanel {
    private final ApplicationUtil appUtil;

    public JFrame createHelpPanel() {
        final String name = appUtil.getApplicationName();
        // The arguments fill the placeholders in order: the name opens the text, then user home
        // and the name again form the log path. A home of /home/u and a name of App give
        // /home/u/App/logs.
        final JTextArea text = new JTextArea(String.format(
                "%s runs in the background while the web page uses it.%n%n"
                        + "It reads the SD card of a flow generator: insert the card, then follow the page.%n"
                        + "It initializes a home sleep test recorder and downloads its data: attach the recorder, then follow the page.%n%n"
                        + "Its log is written to %s/%s/logs (tray menu: Logs).%n"
                        + "Exit in the tray menu ends it.",
                name, appUtil.getUserHome(), name));
        // Read-only, so the text shown cannot be altered in the window.
        text.setEditable(false);
        text.setBorder(BorderFactory.createEmptyBorder(16, 16, 16, 16));

        final JFrame frame = new JFrame(String.format("%s Help", name));
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(text);
        frame.pack();
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    @Inject
    public HelpPanel(final ApplicationUtil appUtil) {
        this.appUtil = appUtil;
    }
}
