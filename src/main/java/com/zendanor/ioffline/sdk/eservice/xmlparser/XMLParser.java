/*
 * Turns an XML file or string into a DOM document and flattens its leaf elements into a map from
 * name to text. It is a process-wide singleton, so doc and nodes_List are shared by every caller
 * and hold whatever the latest parse left there. ParseXmlNodes must come after ParseXmlFile or
 * ParseXmlString, and no other parse may run between the two calls. Each parse builds a new
 * DocumentBuilder with external entities, external DTD loading and entity-reference expansion
 * turned off where the factory supports them. Parse errors are printed and swallowed rather than
 * thrown.
 */
package com.zendanor.ioffline.sdk.eservice.xmlparser;

import com.zendanor.android.commons.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLParser {

	private static XMLParser parseXML; // Singleton instance
	private Document doc = null;
	private Map<String, String> node_Value = new HashMap<String, String>();
	private NodeList nodes_List = null;

	private XMLParser() {
	}

	/**
	 * Lazily creates the single instance; it is synchronized so that two first callers cannot each
	 * create one. The parse methods themselves are not synchronized.
	 */
	public static synchronized XMLParser newInstance() {
		if (parseXML == null)
			parseXML = new XMLParser();

		return parseXML;
	}

	private static DocumentBuilder newDocumentBuilder()
			throws ParserConfigurationException {
		DocumentBuilderFactory dbFactory = DocumentBuilderFactory
				.newInstance();
		setFeatureIfSupported(dbFactory,
				"http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported(dbFactory,
				"http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported(dbFactory,
				"http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbFactory.setExpandEntityReferences(false);
		return dbFactory.newDocumentBuilder();
	}

	/**
	 * A factory that rejects a feature throws ParserConfigurationException; this is logged and the
	 * other settings still apply, so an unsupported feature does not stop parsing.
	 */
	private static void setFeatureIfSupported(DocumentBuilderFactory dbFactory,
			String feature, boolean value) {
		try {
			dbFactory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			Logger.debug(XMLParser.class, "Feature not supported: " + feature);
		}
	}

	/**
	 * Depth-first walk that stores one entry per leaf element. An element with more than one child
	 * node is a container and is recursed into; one with zero or one child is a leaf. Example: an
	 * element a written over several indented lines around a child b holding x has three children
	 * (whitespace, b, whitespace), so the walk descends and stores b -> x. An element with exactly
	 * one element child and no whitespace around it counts as a leaf and stores its whole text
	 * content.
	 */
	private Map<String, String> read_Nodes(Map<String, String> map,
			NodeList nodes, Document doc) {
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				NodeList childNodes = node.getChildNodes();
				if (childNodes.getLength() > 1) {
					read_Nodes(map, childNodes, doc);
				} else {
					// The text is looked up by tag name across the whole document, so when a tag
					// name repeats, the entry holds the text of its first occurrence. Empty text
					// becomes the string "null".
					map.put(node.getNodeName(),
							doc.getElementsByTagName(node.getNodeName())
									.item(0).getTextContent().equals("") ? "null"
									: doc.getElementsByTagName(node.getNodeName())
									.item(0).getTextContent());
					Logger.debug(getClass(), doc.getElementsByTagName(node.getNodeName())
							.item(0).getTextContent());
				}

			}
		}
		return map;
	}

	public void ParseXmlFile(String xmlFile) {
		try {
			File fXmlFile = new File(xmlFile);
			DocumentBuilder dBuilder = newDocumentBuilder();

			doc = dBuilder.parse(fXmlFile);
			// normalize merges adjacent text nodes into one, so such a leaf keeps a single child
			// for the count in read_Nodes.
			doc.getDocumentElement().normalize();
			// Only the root's direct children are walked, so the root element never becomes a map
			// entry.
			nodes_List = doc.getDocumentElement().getChildNodes();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a new map on each call, built from the node list and document of the latest parse.
	 */
	public Map<String, String> ParseXmlNodes() {
		Logger.debug(getClass(), "ParseXmlNodes:: " + nodes_List.getLength());
		return read_Nodes(new HashMap<String, String>(), nodes_List, doc);
	}

	public void ParseXmlString(String xmlString) {
		try {
			Logger.debug(getClass(), "Parse XML String");
			DocumentBuilder dBuilder = newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			nodes_List = doc.getDocumentElement().getChildNodes();
			Logger.debug(getClass(), "Parse XML String size of the nodes are "
					+ nodes_List.getLength());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String ReadNodeValue(String node_Name) {
		return node_Value.get(node_Name);
	}

	public Map<String, String> getNodeValues() {
		return node_Value;
	}

	/**
	 * Unlike ParseXmlString, this returns the document. It updates doc but leaves nodes_List as
	 * the previous parse set it, and it returns null on a configuration, I/O or SAX error.
	 */
	public Document parseXmlString(String xmlString) {
		try {
			DocumentBuilder dBuilder = newDocumentBuilder();
			InputSource is = new InputSource();
			is.setCharacterStream(new StringReader(xmlString));
			doc = dBuilder.parse(is);
			doc.getDocumentElement().normalize();
			return doc;
		} catch (ParserConfigurationException | IOException | SAXException e) {
			e.printStackTrace();
		}
		return null;
	}
}
