package syneza.application;

import java.awt.GridLayout;

import javax.inject.Inject;
import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About window: the application name, version and copyright.
 */
public class AboutPanel {
    private final ApplicationUtil appUtil;

    public JFrame createAboutPanel() {
        // Zero rows lets GridLayout add one row per label, with 8 pixels between rows.
        final JPanel panel = new JPanel(new GridLayout(0, 1, 0, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(16, 24, 16, 24));
        panel.add(new JLabel(appUtil.getApplicationName(), SwingConstants.CENTER));
        panel.add(new JLabel(String.format("Version %s", appUtil.getApplicationVersion()), SwingConstants.CENTER));
        panel.add(new JLabel(appUtil.getAppCopyright(), SwingConstants.CENTER));

        final JFrame frame = new JFrame(String.format("About %s", appUtil.getApplicationName()));
        // Closing disposes only this frame and leaves the application running.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        frame.add(panel);
        frame.pack();
        // A null component centres the frame on the screen.
        frame.setLocationRelativeTo(null);
        frame.setVisible(true);
        return frame;
    }

    @Inject
    public AboutPanel(final ApplicationUtil appUtil) {
        this.appUtil = appUtil;
    }
}
