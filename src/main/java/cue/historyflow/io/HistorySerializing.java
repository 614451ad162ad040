/*
 * Saves and loads document histories as gzip-compressed XML, with one root element and one version
 * element per version. save builds a DOM from any history through DomDocumentHistory and writes
 * its text through a gzip stream. load unzips to a string, rewrites the encoding declaration,
 * parses the text and copies the DOM-backed view into a DocumentHistoryImpl. The parser factory
 * and the date format are static and shared by every call.
 */
package cue.historyflow.io;

import com.ibm.research.cue.util.FileSystemUtility;

import cue.historyflow.api.ContentType;
import cue.historyflow.api.IDocumentHistory;
import cue.historyflow.api.IVersion;
import cue.historyflow.api.impl.DocumentHistoryImpl;
import cue.historyflow.api.impl.VersionImpl;
import cue.historyflow.util.W3cDomUtil;
import cue.historyflow.xml.XPathException;
import cue.historyflow.xml.XPathProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Serializing/deserializing Document Histories.
 */
public class HistorySerializing
{
	/*
	<DocumentHistory name="" source="" type="">
		<version author="" comment="" name="" date=""><![CDATA[content]]></version>
	</DocumentHistory>
	 */

	private static final DateFormat SERIALIZED_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmssSSS");

	/**
	 * Configured once for all parses: entity references are left unexpanded, and external entities
	 * and DTDs are not loaded. If one setFeature call throws, the features after it are left
	 * unset.
	 */
	private static final DocumentBuilderFactory FACTORY;
	static
	{
		FACTORY =  DocumentBuilderFactory.newInstance();
		FACTORY.setExpandEntityReferences(false);
		try {
			FACTORY.setFeature("http://xml.org/sax/features/external-general-entities", false);
			FACTORY.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			FACTORY.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features; keep its defaults
		}
	}
	/**
	 * DOM-backed history with two uses: wrapping a parsed document for reading, or building a
	 * document from another history for writing. Its getters query the DOM by XPath on every call.
	 */
	private static class DomDocumentHistory implements IDocumentHistory
	{
		private final Document document;

		public DomDocumentHistory(Document document)
		{
			this.document = document;
		}

		public DomDocumentHistory(IDocumentHistory history)
		{
			try {
				document = FACTORY.newDocumentBuilder().newDocument();
			} catch (ParserConfigurationException e) {
				throw new RuntimeException(e);
			}
			final Element root = document.createElement("DocumentHistory");
			document.appendChild(root);
			root.setAttribute("name", history.getName());
			root.setAttribute("source", history.getSource());
			root.setAttribute("type", history.getType().toString());
			IVersion[] versions = history.getVersions();
			for (int i = 0; i < versions.length; ++i) {
				IVersion v = versions[i];
				Element ve = (Element) root.appendChild(document.createElement("version"));
				ve.setAttribute("author", v.getAuthor());
				ve.setAttribute("comment", v.getComment());
				ve.setAttribute("name", v.getName());
				// Dates become 17 digits, from the year down to milliseconds, in the default time
				// zone; load parses them back with the same pattern.
				ve.setAttribute("date", SERIALIZED_DATE_FORMAT.format(v.getDate()));
				// CDATA keeps markup inside the content from being parsed as elements on load.
				ve.appendChild(document.createCDATASection(v.getContent()));
			}
		}

		private Element docNode() throws XPathException
		{
			return (Element) XPathProvider.getInstance().selectSingleNode(document, "/DocumentHistory");
		}

		/**
		 * DOM getAttribute returns "" for an absent attribute, and an XPath failure gives null, so
		 * a file without a type attribute makes getType call getInstance with "" and throw.
		 */
		private String getRootAttr(String attribute)
		{
			try {
				return docNode().getAttribute(attribute);
			} catch (XPathException e) {
				return null;
			}
		}

		public String getName()
		{
			return getRootAttr("name");
		}

		public String getSource()
		{
			return getRootAttr("source");
		}

		public ContentType getType()
		{
			return ContentType.getInstance(getRootAttr("type"));
		}

		public IVersion[] getVersions()
		{
			NodeList nl;
			try {
				nl = XPathProvider.getInstance().selectNodeList(document, "//version");
			} catch (XPathException e) {
				return new IVersion[0];
			}
			IVersion[] vs = new IVersion[nl.getLength()];
			for (int i = 0; i < vs.length; ++i) {
				Element n = (Element) nl.item(i);
				VersionImpl v = new VersionImpl();
				v.setAuthor(n.getAttribute("author"));
				v.setComment(n.getAttribute("comment"));
				try {
					v.setDate(SERIALIZED_DATE_FORMAT.parse(n.getAttribute("date")));
				} catch (ParseException e) {
					// An unparseable date is reported and skipped, which leaves that version's
					// date null.
					System.err.println(e.getMessage());
				}
				v.setName(n.getAttribute("name"));
				// Content is the text of all children: the serializer splits the CDATA section
				// written by the other constructor around the characters it writes as references.
				v.setContent(n.getTextContent());
				vs[i] = v;
			}
			return vs;
		}

		public String asXML()
		{
			return W3cDomUtil.asXml(document);
		}
	}

	/**
	 * Load a history object from the given stream.
	 */
	public static IDocumentHistory load(InputStream in)
	throws HistoryDocumentException
	{
		try {
			// The whole decompressed text is read first so that its declaration can be rewritten
			// before parsing.
			String xml = FileSystemUtility.getString(new GZIPInputStream(in));
			// declare the text as UTF-8 and turn non-breaking spaces into plain spaces; only the
			// declaration is changed, and every character can be encoded
			xml = xml.replaceFirst("^(<\\?xml[^>]*encoding=[\"'])[^\"']*", "$1UTF-8");
			xml = xml.replace((char) 160, (char) 32);
			final InputStream gin = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			// Read once here: the window reads the history from two threads, and the DOM is not
			// safe for that.
			return new DocumentHistoryImpl(new DomDocumentHistory(FACTORY.newDocumentBuilder().parse(gin)));
		} catch (ParserConfigurationException e) {
			// Parser setup, XML and I/O failures all reach the caller as HistoryDocumentException,
			// with the cause kept.
			throw new HistoryDocumentException(e);
		} catch (SAXException e) {
			throw new HistoryDocumentException(e);
		} catch (IOException e) {
			throw new HistoryDocumentException(e);
		}
	}

	/**
	 * Save the history in a serialized form.
	 */
	public static void save(IDocumentHistory history, OutputStream out)
	throws IOException
	{
		// Closing the writer in finally also finishes the gzip data and closes out, so callers
		// should not write to out afterwards.
		final Writer w = new OutputStreamWriter(new GZIPOutputStream(out));
		try {
			w.write(new DomDocumentHistory(history).asXML());
		} finally {
			w.close();
		}
	}

	private HistorySerializing() {}
}
