/*
 * Turns SAX events into path-based callbacks for subclasses: a stack of open element names gives
 * slash-separated paths such as "/rss/channel/item". Each element start reports its path and tag,
 * then each attribute, and each element end reports the text collected since the last start or
 * end. startDocument must run before any element, because it creates the text buffer.
 */
package com.vn.daltenor.parser;

import java.util.Iterator;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class BaseSAXHandler extends DefaultHandler {

	private StringBuilder charBuilder;
	/**
	 * Holds the open elements, root at the bottom, with any namespace prefix removed.
	 */
	private Stack<String> parsingStack;
	
	public BaseSAXHandler() {
		super();
		parsingStack = new Stack<String>();
	}
	@Override
	public void startDocument() throws SAXException {
		super.startDocument();
		charBuilder = new StringBuilder();
	}
	
	@Override
	public void endElement(String uri, String localName, String name)
			throws SAXException {
		super.endElement(uri, localName, name);
		
		// The tag as startElement pushed it, without any prefix.
		String tag = this.parsingStack.peek();
		// The path still includes the closing element, because the pop happens after this call.
		onEndElement(getCurrentPath(), tag, this.charBuilder.toString());
		
		this.parsingStack.pop();
		// Because the buffer is cleared at every start and end, a parent's content text holds only
		// the text after its last child closes.
		this.charBuilder.setLength(0);
	}
	
	@Override
	public void startElement(String uri, String localName, String name,
			Attributes attrs) throws SAXException {
		super.startElement(uri, localName, name, attrs);
		String tag = (localName == null || localName.length() == 0) ? name : localName;
		
		
		// Removes a prefix such as "ns:item" to give "item"; a colon at position 0 is kept.
		int index = tag.indexOf(":");
		if (index > 0)
			tag = tag.substring(index + 1);
		
		this.parsingStack.push(tag);
		String rootPath = getCurrentPath();		
		
		onStartElement(rootPath, tag);
		
		//attribute
		
		for (int i = 0; i < attrs.getLength(); i++){
			String attrName = attrs.getLocalName(i).length() == 0 ? attrs.getQName(i) : attrs.getLocalName(i);
			String attrValue = attrs.getValue(i);
			
			// Attribute paths add "/@name" to the element path, e.g. "/item/@id"; without namespace
			// support the qualified name is used.
			onAttribute(rootPath + "/@" + attrName, attrName, attrValue);
		}
		
		this.charBuilder.setLength(0);
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		this.charBuilder.append(ch, start, length);
	}
	
	/**
	 * Stack iterates from bottom to top, so the path runs from the root; an empty stack gives an
	 * empty string.
	 */
	private String getCurrentPath(){
		StringBuilder path = new StringBuilder();
		Iterator<String> iterator = this.parsingStack.iterator();
		
		while (iterator.hasNext()) {
			String pathTag = iterator.next();
			path.append("/" + pathTag);
		}
		
		return path.toString();
	}

	protected void onStartElement(String rootPath, String tag) { }
	protected void onEndElement(String rootPath, String tag, String contentText) { }
	
	protected void onAttribute(String rootPath, String attributeName, String attributeValue) { }
}
