package com.pdftron.pdf.dialog;

/**
 * Stand-in for the PDFTron viewer's view mode picker (a commercial SDK no registry serves): only
 * the items a viewer configuration can hide.
 */
public class ViewModePickerDialogFragment {

	public enum ViewModePickerItems {
		ITEM_ID_REFLOW, ITEM_ID_FACING_COVER, ITEM_ID_ROTATION, ITEM_ID_USERCROP
	}
}
