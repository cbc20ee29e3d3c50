package app.tree;

import java.awt.DisplayMode;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * What a window's screen is: its device, bounds, scale, colour depth and display mode, a line each, for the
 * test menu of a window.
 */
public class GraphicsInfoPanel extends JPanel {

    public GraphicsInfoPanel(GraphicsConfiguration configuration) {
        // Zero rows and one column: the grid grows a row for each label added.
        super(new GridLayout(0, 1));
        GraphicsDevice device = configuration.getDevice();
        DisplayMode mode = device.getDisplayMode();
        add(new JLabel(device.getIDstring()));
        add(new JLabel(String.valueOf(configuration.getBounds())));
        add(new JLabel(String.valueOf(configuration.getDefaultTransform())));
        add(new JLabel(String.valueOf(configuration.getColorModel())));
        // Width x height @ refresh rate, as 1920x1080@60; a device that cannot tell its rate gives
        // 0.
        add(new JLabel(mode.getWidth() + "x" + mode.getHeight() + "@" + mode.getRefreshRate()));
    }
}
