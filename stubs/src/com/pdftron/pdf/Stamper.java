package com.pdftron.pdf;

import com.pdftron.common.PDFNetException;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;

import java.io.IOException;

/**
 * Stand-in for the PDFTron SDK's stamper (a commercial PDF SDK no registry serves): writes a line
 * of text on pages through Apache PDFBox. Size type 1 (relative scale): the text is at most
 * width x page width wide and height x page height high. Alignment -1/0/1: left/centre/right and
 * bottom/centre/top.
 */
public class Stamper {

	private final double width;
	private final double height;
	private int horizontal;
	private int vertical;
	private double opacity = 1;

	public Stamper(int sizeType, double width, double height) {
		this.width = width;
		this.height = height;
	}

	public void setAlignment(int horizontal, int vertical) {
		this.horizontal = horizontal;
		this.vertical = vertical;
	}

	public void setOpacity(double opacity) {
		this.opacity = opacity;
	}

	public void stampText(PDFDoc doc, String text, PageSet pages) throws PDFNetException {
		PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
		try {
			for (int number : pages.pages) {
				PDPage page = doc.doc.getPage(number - 1);
				PDRectangle box = page.getMediaBox();
				float unitWidth = font.getStringWidth(text) / 1000;
				float size = (float) Math.min(width * box.getWidth() / unitWidth, height * box.getHeight());
				float free = box.getWidth() - unitWidth * size;
				float x = box.getLowerLeftX() + free * (horizontal + 1) / 2;
				float y = box.getLowerLeftY() + (box.getHeight() - size) * (vertical + 1) / 2;
				PDExtendedGraphicsState state = new PDExtendedGraphicsState();
				state.setNonStrokingAlphaConstant((float) opacity);
				try (PDPageContentStream out = new PDPageContentStream(doc.doc, page,
						PDPageContentStream.AppendMode.APPEND, true, true)) {
					out.setGraphicsStateParameters(state);
					out.beginText();
					out.setFont(font, size);
					out.newLineAtOffset(x, y);
					out.showText(text);
					out.endText();
				}
			}
		} catch (IOException e) {
			throw new PDFNetException(e);
		}
	}
}
