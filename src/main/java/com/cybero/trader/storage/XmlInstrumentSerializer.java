/*
 * Writes a list of instrument maps to a stream as UTF-8 XML, one Instrument element per map inside
 * Instruments inside State, with each map entry as an attribute; this is the layout
 * XmlInstrumentParser reads back.
 */
package com.cybero.trader.storage;

import android.util.Log;
import android.util.Xml;

import java.io.FileOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.xmlpull.v1.XmlSerializer;

/**
 * XmlInstrumentSerializer.java
 * 
 * This class handles the simple process of serializing instrument records to xml file
 * 
 */
public class XmlInstrumentSerializer {
	private FileOutputStream output;
	private XmlSerializer serializer;

	public XmlInstrumentSerializer(FileOutputStream out_file) {
		this.output = out_file;
		this.serializer = Xml.newSerializer();
	}

	public void serialize(List<Map<String, String>> instruments) {
		try {
			this.serializer.setOutput(this.output, "UTF-8");
			this.serializer.startDocument(null, Boolean.valueOf(true));
			this.serializer.startTag(null, "State");
			this.serializer.startTag(null, "Instruments");

			for (Iterator<Map<String, String>> iterator = instruments.iterator(); iterator.hasNext();) {
				this.serializer.startTag(null, "Instrument");

				Map<String, String> instrument = iterator.next();

				// Attributes are written in the map's own iteration order, so a HashMap gives no
				// fixed order.
				for (Iterator<Entry<String, String>> itr = instrument.entrySet().iterator(); itr.hasNext();) {
					Entry<String, String> pair = itr.next();
					this.serializer.attribute(null, pair.getKey(), pair.getValue());
				}
				this.serializer.endTag(null, "Instrument");
			}
			this.serializer.endTag(null, "Instruments");
			this.serializer.endTag(null, "State");
			this.serializer.endDocument();

			// Flushes but leaves the stream open.
			this.serializer.flush();

		} catch (Exception e) {
			// Failures are only logged, so the caller cannot tell whether the file was written in
			// full.
			Log.e("Exception", "error occurred while creating xml file");
		}
	}
}
