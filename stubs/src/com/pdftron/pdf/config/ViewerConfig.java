package com.pdftron.pdf.config;

import com.pdftron.pdf.dialog.ViewModePickerDialogFragment.ViewModePickerItems;

/**
 * Stand-in for the PDFTron viewer's configuration (a commercial SDK no registry serves). The viewer
 * is not rebuilt (the PDF screen is a plain page view), so the options are not kept.
 */
public class ViewerConfig {

	public static class Builder {
		public Builder multiTabEnabled(boolean v) { return this; }
		public Builder showShareOption(boolean v) { return this; }
		public Builder showPrintOption(boolean v) { return this; }
		public Builder showEditPagesOption(boolean v) { return this; }
		public Builder thumbnailViewEditingEnabled(boolean v) { return this; }
		public Builder showSaveCopyOption(boolean v) { return this; }
		public Builder showCropOption(boolean v) { return this; }
		public Builder useSupportActionBar(boolean v) { return this; }
		public Builder annotationsListEditingEnabled(boolean v) { return this; }
		public Builder showOpenFileOption(boolean v) { return this; }
		public Builder showOpenUrlOption(boolean v) { return this; }
		public Builder toolManagerBuilder(ToolManagerBuilder v) { return this; }
		public Builder showFormToolbarOption(boolean v) { return this; }
		public Builder showViewLayersToolbarOption(boolean v) { return this; }
		public Builder showCloseTabOption(boolean v) { return this; }
		public Builder showEditMenuOption(boolean v) { return this; }
		public Builder showReflowOption(boolean v) { return this; }
		public Builder showAnnotationToolbarOption(boolean v) { return this; }
		public Builder toolbarTitle(String v) { return this; }
		public Builder tabletLayoutEnabled(boolean v) { return this; }
		public Builder pageNumberIndicatorPosition(int v) { return this; }
		public Builder userBookmarksListEditingMode(int v) { return this; }
		public Builder hideViewModeItems(ViewModePickerItems[] v) { return this; }

		public ViewerConfig build() {
			return new ViewerConfig();
		}
	}
}
