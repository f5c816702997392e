package com.pdftron.pdf.config;

import com.pdftron.pdf.tools.ToolManager.ToolMode;

/**
 * Stand-in for the PDFTron viewer's tool settings builder (a commercial SDK no registry serves).
 * The viewer is not rebuilt (the PDF screen is a plain page view), so the settings are not kept.
 */
public class ToolManagerBuilder {

	public static ToolManagerBuilder from() {
		return new ToolManagerBuilder();
	}

	public ToolManagerBuilder disableToolModes(ToolMode[] modes) {
		return this;
	}

	public ToolManagerBuilder setShowUndoRedo(boolean show) {
		return this;
	}
}
