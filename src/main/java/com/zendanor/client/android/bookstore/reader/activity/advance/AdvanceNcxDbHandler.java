/*
 * Reads an NCX / toc.xml file with SAX and stores its head metadata, document title, nav points
 * and media points as rows through SQLLiteHelper, keyed by the current book's id. The constructor
 * builds the helper and runs parseXml only when isBookExits returns false. The anonymous handler
 * tracks the enclosing element with boolean flags, gathers element text in the shared tempSB
 * buffer, and copies every attribute into attributeTable. A navPoint row is written when its
 * content element starts. Media rows are written when a mediaPoint ends. The navPoint nesting
 * depth is kept in counter.
 */
package com.zendanor.client.android.bookstore.reader.activity.advance;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.zendanor.android.commons.StringUtil;
import com.zendanor.client.android.bookstore.reader.EPUBManager;
import com.zendanor.client.android.bookstore.reader.activity.ReaderActivity;
import com.zendanor.client.android.bsa.provider.SQLLiteHelper;
import com.zendanor.epub.nav.vo.advancetoc.AdvContent;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCX;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocTitle;
import com.zendanor.epub.nav.vo.advancetoc.AdvNCXDocument;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavLabel;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavMap;
import com.zendanor.epub.nav.vo.advancetoc.AdvNavPoint;
import com.zendanor.epub.nav.vo.advancetoc.AdvText;
import com.zendanor.epub.nav.vo.advancetoc.Description;
import com.zendanor.epub.nav.vo.advancetoc.MediaPath;
import com.zendanor.epub.nav.vo.advancetoc.MediaPathCaption;
import com.zendanor.epub.nav.vo.advancetoc.MediaPoint;

import java.io.FileInputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Handler parse the  ncx / toc.xml  file into  SQLITE db.
 * @see        DefaultHandler
 */
public class AdvanceNcxDbHandler {
	
	/**
	 * Element names compared against each SAX qName, either through StringUtil.equals or with
	 * equalsIgnoreCase, depending on the branch.
	 */
	public static final String TAG_NCX = "ncx";
	public static final String TAG_META = "meta";
	public static final String TAG_CONTENT = "content";
	public static final String TAG_NAVPOINT = "navPoint";
	public static final String TAG_NAVLABEL = "navLabel";
	public static final String TAG_TEXT = "text";
	public static final String TAG_MEDIAPOINT = "mediaPoint";
	public static final String TAG_MEDIAPATH = "mediaPath";
	public static final String TAG_CAPTION = "caption";
	public static final String TAG_DESC = "desc";
	public static final String TAG_HEAD = "head";
	public static final String TAG_DOCTITLE = "docTitle";

	/**
	 * Attribute names. ATTR_NAME and ATTR_CONTENT are used both as attributeTable keys and as
	 * column names of the meta row.
	 */
	public static final String ATTR_TITLE = "title";
	public static final String ATTR_TYPE = "type";
	public static final String ATTR_SRC = "src";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_MEDIASIZE = "mediaSize";
	public static final String ATTR_MEDIATYPE = "mediaType";
	public static final String ATTR_THUMBSRC = "thumbSrc";
	public static final String ATTR_ID = "id";
	public static final String ATTR_MEDIAID = "id";
	public static final String ATTR_PLAYORDER = "playOrder";
	public static final String ATTR_CONTENT = "content";
	public static final String ATTR_ORDER = "order";
	public static final String ATTR_PATHCOVERART = "coverArtPath";
	public static final String ATTR_NAME = "name";
	
	private AdvNavMap advNavMap;
	private AdvNCXDocument mAdvanceNCXDocument;
	private MediaPath mediaPath;
	private MediaPoint mediaPoint;
	private String value;
	/**
	 * Nothing in this class reads or changes this field.
	 */
	private int rootChildIndex=-1;
	private Stack<Object> complexTags;
	/**
	 * Text buffer shared with the handler. It is cleared at every start tag and appended to by
	 * characters, so it holds only the text seen since the most recent start tag.
	 */
	private StringBuilder tempSB = new StringBuilder();
	private AdvNCX advNcx;
	/**
	 * Current navPoint nesting depth. It is incremented when a navPoint starts and decremented
	 * when it ends, so it is 0 between top-level nav points.
	 */
	private int counter = 0;
	private String currentNavId;
	private List<String> simpleTags = new ArrayList<String>();
	
	/**
	 * Id of the most recent navPoint opened at depth 0, given as parent to every navPoint nested
	 * under it.
	 */
	private String 	parentNavId;

	/**
	 * Attributes of every element seen so far, keyed by qualified name. Entries are overwritten
	 * but never removed, so a lookup can return a value left by an earlier element.
	 */
	private Hashtable<String, String> attributeTable;
	private SQLLiteHelper sqlLiteHelper;
	private Context context;
	
	public AdvanceNcxDbHandler(String filePath) {
		attributeTable = new Hashtable<String, String>();
		
		complexTags = new Stack<Object>();
		mAdvanceNCXDocument = new AdvNCXDocument();
		
		simpleTags.add(TAG_META);
		simpleTags.add(TAG_TEXT);
		simpleTags.add(TAG_CONTENT);
		
		// The context comes from a static field of ReaderActivity, so that activity must have set
		// it before this handler is built.
		context = ReaderActivity.mContextEnhanced;
		sqlLiteHelper = new SQLLiteHelper(context,EPUBManager.getInstance().getCurrentBookItem().getId());
		// Parsing and inserting happen only once per book; when the helper reports the book as
		// present, the constructor stops here.
		if(sqlLiteHelper.isBookExits())
			return;
		parseXml(filePath);
	}
	
	
	/**
	 * Method used to start parsing of the ncx / toc.xml file.
	 * @param        filePath path of the file to parse
	 */
	public void parseXml(String filePath) {
		
	
		// Any parser, I/O or runtime exception from the handler ends up in the catch below and is
		// only printed. Parsing then stops, and this method does not remove rows inserted before
		// the failure.
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			SAXParser sp =spf.newSAXParser();
			DefaultHandler dh = new DefaultHandler() {
				boolean inNavPoint = false;
				boolean inText = false;
				boolean inContent = false;
				boolean inNavLabel  = false;
				boolean inMediaPoint = false;
				boolean inMediaPath = false;
				boolean inDesc = false;
				boolean inCaption = false;
				boolean inHead = false;
				boolean inDocTitle = false;
				boolean inMeta = false;
				boolean inNcx = false;
				// Most recently opened navPoint. Content and mediaPoint elements read it, so
				// either one appearing before any navPoint raises an exception that ends the
				// parse.
				AdvNavPoint currentNavPoint = null;

				// External entities are never loaded; they resolve to empty content.
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}

				// SAX may deliver one text node in several calls, so each chunk is appended.
				// Inside desc the description is rebuilt from the whole buffer on every call,
				// leaving the full text after the last chunk.
				public void characters(char[] ch, int start, int length) {
					tempSB =  tempSB.append(new String(ch, start, length));
					
					if(inDesc){
						Description desc = new Description();
						desc.setDesc(tempSB.toString());
						mediaPoint.setDescription(desc);
					}
				}

				public void endElement(String uri, String localName, String qName)
						{
					value = tempSB.toString();
					// Pairs with the increment in startElement, so sibling nav points get the same
					// level.
					if(qName.equalsIgnoreCase(TAG_NAVPOINT)){
						counter--;
						inNavPoint=false;
					}

					if(qName.equalsIgnoreCase(TAG_META)){
						// A meta element is stored only while inside head, using the name and
						// content attributes saved from its start tag.
						if(inHead){
							ContentValues contentValues = new ContentValues();
							contentValues.put(ATTR_NAME, attributeTable.get(ATTR_NAME));
							contentValues.put(ATTR_CONTENT, attributeTable.get(ATTR_CONTENT));
							sqlLiteHelper.insert(context,"meta",contentValues);
							inMeta = false;
						}
					}else
					if(qName.equalsIgnoreCase(TAG_DOCTITLE)){
							inDocTitle = false;
					}else
					if(qName.equalsIgnoreCase(TAG_TEXT)){
						// Example: <docTitle><text>Book</text></docTitle> inserts title "Book"
						// into docTitle, while text inside a navLabel becomes that nav point's
						// label instead.
						if(inDocTitle){
							ContentValues contentValues = new ContentValues();
							contentValues.put(ATTR_TITLE , tempSB.toString());
							sqlLiteHelper.insert(context,"docTitle",contentValues);
						}else if(inNavLabel){
							
							 AdvText advText = new AdvText();
							 advText.setTilte(tempSB.toString());
							 AdvNavLabel navLabel = new AdvNavLabel();
							 navLabel.setText(advText);
							 currentNavPoint.setNavLabel(navLabel);
						 }
						inText = false;

					}else
					if(qName.equalsIgnoreCase(TAG_CONTENT)){
						 inContent = false;
					}else
					if(qName.equalsIgnoreCase(TAG_NAVLABEL)){
						inNavLabel = false;
						
					}else
					if(qName.equalsIgnoreCase(TAG_MEDIAPOINT)){
						// A media point is written only at its end tag, after its attributes, desc
						// text and mediaPath have all been collected.
						inMediaPoint = false;
						ContentValues contentValues = new ContentValues();
						contentValues.put("mediaId", mediaPoint.getId());
						contentValues.put("type", mediaPoint.getType());
						contentValues.put("mediaSize", mediaPoint.getMediaSize());
						contentValues.put("mediaOrder", mediaPoint.getOrder());
						contentValues.put("href", mediaPoint.getHref());
						contentValues.put("title", mediaPoint.getTitle());
						contentValues.put("navId", mediaPoint.getParentNavId());
						
						// A failure while reading the description is only printed. The row is
						// still inserted, just without a desc column.
						Description desc = mediaPoint.getDescription();
						try {
							String descValue = desc.getDesc();
							if(descValue != null && descValue.length() > 0){
								contentValues.put("desc", descValue);
							}else{
								contentValues.put("desc", "");
							}
						} catch (Exception e) {
							System.out.println("Debug....AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.endElement()");
							e.printStackTrace();
						}
						// This condition guards only the log call that follows, not the insert.
						if(mediaPoint.getParentNavId().equals("front_matter"))
						Log.d("NavPoint", "MediaId - " + mediaPoint.getId());
						
						sqlLiteHelper.insert(context,"mediaPoint",contentValues);
						
						// Only the path at index 0 is written, and its caption is always stored
						// empty, so at least one path must be attached by the time the mediaPoint
						// closes.
						List<MediaPath> mediaPathObj = mediaPoint.getMediaPathList();
						ContentValues contentValuesPath = new ContentValues();
						contentValuesPath.put("mediaId", mediaPathObj.get(0).getMediaId());
						contentValuesPath.put("src", mediaPathObj.get(0).getMediaSrc());
						contentValuesPath.put("thumbSrc",  mediaPathObj.get(0).getMediaThumbSrc());
						contentValuesPath.put("caption","");
						
						sqlLiteHelper.insert(context,"mediaPath",contentValuesPath);
						Log.d("MediaPoint","======================================================");
					}else
					if(qName.equalsIgnoreCase(TAG_MEDIAPATH)){
						inMediaPath = false;
						
						Log.d("MediaPath","======================================================");
					}else
					if(qName.equalsIgnoreCase(TAG_DESC)){
						 inDesc = false;
					}else
					if(qName.equalsIgnoreCase(TAG_CAPTION)){
						 inCaption = false;
					}
					

				}

				public void startElement(String uri, String localName,
						String qName, Attributes attributes) {
					// Clearing here keeps text from earlier siblings and parents out of the value
					// read at the next end tag.
					tempSB.delete(0, tempSB.length());
					int length = attributes.getLength();
					System.out.println("Debug...AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.startElement() size==>"+length);
					
					for(int i=0; i<length; i++) {
						// Attribute values are stored before the element is classified, so the
						// meta branch in endElement can read them.
						attributeTable.put(attributes.getQName(i), attributes.getValue(i));
					}
				
					if(StringUtil.equals(TAG_NCX, qName)){
						inNcx=true;
					}else 
					if(StringUtil.equals(TAG_HEAD, qName)){
						inHead=true;
					}else 
					if(StringUtil.equals(TAG_META, qName)){
						inMeta = true;
					}else 
					if(StringUtil.equals(TAG_DOCTITLE, qName)){
						inDocTitle = true;
					}else
					if(StringUtil.equals(TAG_TEXT, qName)){
						inText = true;
					}else  if(qName.equalsIgnoreCase("navPoint")){
						
						// Example: top-level navPoint "a" gets level 0 and parent "a", and counter
						// becomes 1. A nested "b" then gets level 1 and parent "a". After both
						// close, a new top-level "c" gets parent "c".
						currentNavPoint = new AdvNavPoint();
						String  navId = attributes.getValue("id");
						String playOrder = attributes.getValue("playOrder");
						String pathCoverArt = attributes.getValue("coverArtPath");
						currentNavPoint.setAdv_nav_point_id(navId);
						currentNavId = navId;
						currentNavPoint.setPlayOrder(playOrder);
						currentNavPoint.setLevel(counter);
						currentNavPoint.setPathCoverArt(pathCoverArt);
						inNavPoint=true;
						if(counter==0){
							parentNavId = navId;
						}
						currentNavPoint.setParentNavId(parentNavId);
						counter ++;
					}
					else if(qName.equalsIgnoreCase("text")){
						inText=true;
					}
					else if(qName.equalsIgnoreCase("content")){
						inContent=true;
						// The src value is read by its attribute name.
						String  src = attributes.getValue(ATTR_SRC);
						AdvContent advContent = new AdvContent();
						advContent.setSrc(src);
						currentNavPoint.setNavContent(advContent);
						
						// The navPoint row is inserted here, on the content start tag, so the
						// label must already be set from an earlier navLabel. Otherwise
						// getNavLabel yields nothing to read and the parse fails.
						ContentValues contentValues = new ContentValues();
						contentValues.put("navId", currentNavPoint.getAdv_nav_point_id());
						contentValues.put("playOrder", currentNavPoint.getPlayOrder());
						contentValues.put("navLabel", currentNavPoint.getNavLabel().getText().getTilte());
						contentValues.put("content", currentNavPoint.getNavContent().getSrc());
						contentValues.put("level", currentNavPoint.getLevel());
						contentValues.put("coverPath", currentNavPoint.getPathCoverArt());
						contentValues.put("parentNavId", currentNavPoint.getParentNavId());
						
						System.out.println("Debug....AdvanceNcxDbHandler.parseXml(...).new DefaultHandler() {...}.startElement()");
						sqlLiteHelper.insert(context,"navPoint",contentValues);
					}
					else if(qName.equalsIgnoreCase("navLabel")){
						inNavLabel=true;
					}
					else if(qName.equalsIgnoreCase("mediaPoint")){
						inMediaPoint = true;
						// Each media point records the id of the navPoint that encloses it, stored
						// as navId in its row.
						mediaPoint = new MediaPoint();
						mediaPoint.setParentNavId(currentNavPoint.getAdv_nav_point_id());
						if(attributes.getLength()>0){
							for(int index=0;index<attributes.getLength();index++){
								String str = attributes.getQName(index);
								if(str.equalsIgnoreCase("id")){
									 mediaPoint.setId(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("type")){
									 mediaPoint.setType(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("mediaType")){
									 mediaPoint.setMediaType(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("mediaSize")){
									 mediaPoint.setMediaSize(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("order")){
									 mediaPoint.setOrder(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("href")){
									 mediaPoint.setHref(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("title")){
									 mediaPoint.setTitle(attributes.getValue(index));
								}
								
							}
						}
						
					}
					else if(qName.equalsIgnoreCase("mediaPath")){
						inMediaPath = true;
						// The path takes the id of the enclosing media point. It is attached to
						// that point only when the element has at least one attribute.
						mediaPath = new MediaPath();
						mediaPath.setMediaId(mediaPoint.getId());
						if(attributes.getLength()>0){
							for(int index=0;index<attributes.getLength();index++){
								String str = attributes.getQName(index);
								if(str.equalsIgnoreCase("src")){
								 mediaPath.setMediaSrc(attributes.getValue(index));
								}
								else if(str.equalsIgnoreCase("thumbSrc")){
								 mediaPath.setMediaThumbSrc(attributes.getValue(index));
								}
								
							}
							MediaPathCaption mediaCaption = new MediaPathCaption();
							mediaCaption.setmCaption("");
							mediaPath.setCaption(mediaCaption);
							mediaPoint.setMediaPath(mediaPath);
						}
					}
					else if(qName.equalsIgnoreCase("desc")){
						inDesc = true;
					}
					else if(qName.equalsIgnoreCase("caption")){
						inCaption = true;
					}
				}
			};
			
			// The stream is closed in finally, whether the parse ends normally or with an
			// exception.
			FileInputStream in = new FileInputStream(filePath);
			try {
				sp.parse(in, dh);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a document title object from the text value and stores it on advNcx, but only when
	 * localName is the text tag.
	 */
	private void parseDocTitle(String localName, String value){
		
		if(StringUtil.equals(localName, TAG_TEXT)){
			 AdvText advText = new AdvText();
			 advText.setTilte(value);
			 AdvNCXDocTitle advDocTitle = new AdvNCXDocTitle();
			 advDocTitle.setAdvText(advText);
			 advNcx.setmAdvDocTitle(advDocTitle);
		 }
	
	
	}
	
	
	 
}
