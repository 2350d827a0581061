package com.lordara.pki.util;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Maps an XML file onto objects by rules. A rule pairs an element path
 * ("a/b/c", matched against the end of the path of the current element) with an
 * action; the actions of an element start, in the order the rules were added, when
 * the element opens, and end, in the reverse order, when it closes.
 * <pre>
 * objectCreate(class)     creates an object when the element opens; drops it when it closes
 * addChild(method, type)  hands the element's object to the object around it: parent.method(child)
 * methodSetter(m, n)      calls m on the current object with n String parameters when the element
 *                         closes; with n = 0 the parameter is the element's text
 * methodParam(i, attr)    parameter i of the method setter: the element's attribute attr, or its
 *                         text if attr is null
 * </pre>
 */
public class XmlMapper extends DefaultHandler
{
	/** What a rule does when its element opens and closes. */
	public abstract static class Action
	{
		public void start(XmlMapper xh) throws Exception {}
		public void end(XmlMapper xh) throws Exception {}
	}

	private Vector paths = new Vector();
	private Vector actions = new Vector();

	private Stack objects = new Stack();
	private Stack params = new Stack();
	private Vector tags = new Vector();
	private Stack bodies = new Stack();
	private Attributes attributes;
	private String body;

	public void addRule(String path, Action action)
	{
		paths.addElement(path);
		actions.addElement(action);
	}

	public Action objectCreate(final String className)
	{
		return new Action() {
			public void start(XmlMapper xh) throws Exception {
				xh.objects.push(Class.forName(className).newInstance());
			}
			public void end(XmlMapper xh) {
				xh.objects.pop();
			}
		};
	}

	public Action addChild(final String method, final String paramType)
	{
		return new Action() {
			public void end(XmlMapper xh) throws Exception {
				Object child = xh.objects.peek();
				Object parent = xh.objects.elementAt(xh.objects.size() - 2);
				invoke(parent, method, new Class[] { Class.forName(paramType) }, new Object[] { child });
			}
		};
	}

	public Action methodSetter(final String method, final int paramCount)
	{
		return new Action() {
			public void start(XmlMapper xh) {
				xh.params.push(new String[paramCount]);
			}
			public void end(XmlMapper xh) throws Exception {
				String[] values = (String[]) xh.params.pop();
				if (paramCount == 0)
					values = new String[] { xh.body };
				Class[] types = new Class[values.length];
				for (int i = 0; i < types.length; i++)
					types[i] = String.class;
				invoke(xh.objects.peek(), method, types, values);
			}
		};
	}

	public Action methodParam(final int index, final String attr)
	{
		return new Action() {
			public void start(XmlMapper xh) {
				if (attr != null)
					((String[]) xh.params.peek())[index] = xh.attributes.getValue(attr);
			}
			public void end(XmlMapper xh) {
				if (attr == null)
					((String[]) xh.params.peek())[index] = xh.body;
			}
		};
	}

	private static void invoke(Object target, String method, Class[] types, Object[] args)
		throws Exception
	{
		Method m = target.getClass().getMethod(method, types);
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException ex) {
			Throwable t = ex.getTargetException();
			throw t instanceof Exception ? (Exception) t : ex;
		}
	}

	/**
	 * Reads the file by the rules, with root as the object around the top element.
	 * @return root
	 */
	public Object readXml(File file, Object root) throws Exception
	{
		objects.clear();
		objects.push(root);
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(file, this);
		} catch (SAXException ex) {
			if (ex.getException() != null)
				throw ex.getException();
			throw ex;
		}
		return root;
	}

	private boolean matches(String rule)
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < tags.size(); i++) {
			if (i > 0) buf.append('/');
			buf.append(tags.elementAt(i));
		}
		String path = buf.toString();
		return path.equals(rule) || path.endsWith("/" + rule);
	}

	public void startElement(String uri, String localName, String qName, Attributes attrs)
		throws SAXException
	{
		tags.addElement(qName);
		bodies.push(new StringBuffer());
		attributes = attrs;
		try {
			for (int i = 0; i < paths.size(); i++)
				if (matches((String) paths.elementAt(i)))
					((Action) actions.elementAt(i)).start(this);
		} catch (Exception ex) {
			throw new SAXException(ex);
		}
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException
	{
		body = ((StringBuffer) bodies.pop()).toString().trim();
		try {
			for (int i = paths.size() - 1; i >= 0; i--)
				if (matches((String) paths.elementAt(i)))
					((Action) actions.elementAt(i)).end(this);
		} catch (Exception ex) {
			throw new SAXException(ex);
		}
		tags.removeElementAt(tags.size() - 1);
	}

	public void characters(char[] ch, int start, int length)
	{
		if (!bodies.isEmpty())
			((StringBuffer) bodies.peek()).append(ch, start, length);
	}
}
