/*
 * Reads an instrument list from an XML stream into a list of string maps, one map per instrument.
 * parse builds a DOM from the stream given to the constructor and finds each Instruments element
 * below the document root. Each direct Instrument child of such an element becomes a map of eight
 * fixed attributes. This matches the State, Instruments, Instrument layout that
 * XmlInstrumentSerializer writes.
 */
package com.cybero.trader.storage;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlInstrumentParser.java
 * 
 * This class handles the simple process of parsing instrument records
 * 
 */
public class XmlInstrumentParser {

	/**
	 * Read by parse; nothing in this class closes it.
	 */
	private FileInputStream fis;

	/**
	 * Unlike the other keys this is an instance field, and parse declares a local with the same
	 * name, so it is reached as this.name.
	 */
	private final String name = "name";
	private final static String decimals = "decimals";
	private final static String lotSize = "lotSize";
	private final static String group = "group";
	private final static String description = "description";
	private final static String isObsolete = "isObsolete";
	private final static String isDeliverable = "isDeliverable";
	private final static String displayName = "displayName";

	/**
	 * getElementsByTagName on the root matches only descendants, so a document whose root is
	 * itself Instruments yields an empty list.
	 */
	private final static String instrument_root = "Instruments";

	protected XmlInstrumentParser(FileInputStream instrumentFile) {
		this.fis = instrumentFile;
	}

	public List<Map<String, String>> parse() {

		DocumentBuilderFactory builderfactory = DocumentBuilderFactory.newInstance();

		List<Map<String, String>> instruments_collection = new ArrayList<Map<String, String>>();
		try {
			DocumentBuilder builder = builderfactory.newDocumentBuilder();
			Document dom = builder.parse(this.fis);

			Element root = dom.getDocumentElement();
			NodeList items = root.getElementsByTagName(instrument_root);

			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);

				// Only direct children are checked; whitespace text nodes among them fail the name
				// test below.
				NodeList properties = item.getChildNodes();
				
				for (int j = 0; j < properties.getLength(); j++) {
					Map<String, String> instrument = new HashMap<String, String>();

					Node property = properties.item(j);
					String name = property.getNodeName();

					if (name.equalsIgnoreCase("Instrument")) {
						NamedNodeMap attribs = property.getAttributes();
						
						// All eight attributes must be present: getNamedItem returns null for a
						// missing one, and calling getNodeValue on that null ends the whole parse.
						instrument.put(this.name, attribs.getNamedItem(this.name).getNodeValue().toString());
						instrument.put(decimals, attribs.getNamedItem(decimals).getNodeValue().toString());
						instrument.put(lotSize, attribs.getNamedItem(lotSize).getNodeValue().toString());
						instrument.put(group, attribs.getNamedItem(group).getNodeValue().toString());
						instrument.put(description, attribs.getNamedItem(description).getNodeValue().toString());
						instrument.put(isObsolete, attribs.getNamedItem(isObsolete).getNodeValue().toString());
						instrument.put(isDeliverable, attribs.getNamedItem(isDeliverable).getNodeValue().toString());
						instrument.put(displayName, attribs.getNamedItem(displayName).getNodeValue().toString());

						instruments_collection.add(instrument);
					}
				}
			}
			return instruments_collection;
		} catch (Exception ex) {
			// Parser, I/O and missing-attribute errors all surface as an unchecked exception, so
			// callers never get a partial list.
			throw new RuntimeException(ex);
		}
	}
}
