/*
 * Builds nodes for the HTML parser and reports each one to a single static DocumentObserver.
 * Element classes are registered once, in the static block, by reading each class's public ELEMENT
 * name and its (Tag, String, Attributes) constructor. elementFromName looks up the lowercased tag
 * name, instantiates the match, and falls back to ForeignELement when there is none. Comment, data
 * and text nodes are constructed directly and then reported. The observer and the registry are
 * both static, so every caller of this class shares them.
 */
package com.neusoft.html.elements;

import com.neusoft.html.elements.content.semantic.HtmlAnnotation;
import com.neusoft.html.elements.content.semantic.HtmlDataNode;
import com.neusoft.html.elements.presentation.HtmlAudio;
import com.neusoft.html.elements.presentation.HtmlBody;
import com.neusoft.html.elements.presentation.HtmlObletec;
import com.neusoft.html.elements.presentation.HtmlHead;
import com.neusoft.html.elements.presentation.HtmlHtml;
import com.neusoft.html.elements.presentation.HtmlImg;
import com.neusoft.html.elements.presentation.HtmlP;
import com.neusoft.html.elements.presentation.HtmlSpan;
import com.neusoft.html.elements.presentation.HtmlTextNode;
import com.neusoft.html.elements.presentation.HtmlVideo;
import com.neusoft.html.elements.special.HtmlBase;
import com.neusoft.html.elements.special.HtmlBaseFont;
import com.neusoft.html.elements.special.HtmlBgSound;
import com.neusoft.html.elements.special.HtmlLink;
import com.neusoft.html.elements.special.HtmlMeta;
import com.neusoft.html.elements.special.HtmlNoFrames;
import com.neusoft.html.elements.special.HtmlScriptData;
import com.neusoft.html.elements.special.HtmlStyle;
import com.neusoft.html.elements.special.HtmlTitle;
import com.neusoft.html.elements.special.HtmlXmlData;
import com.neusoft.html.parser.nodes.Attributes;
import com.neusoft.html.parser.nodes.Comment;
import com.neusoft.html.parser.nodes.Node;
import com.neusoft.html.parser.nodes.TextNode;
import com.neusoft.html.parser.tree.Tag;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class HtmlElementFactory {

	public static String TAG = HtmlElementFactory.class.getSimpleName();

	/*
	 * 传递生成Node的回调接口
	 */
	private static DocumentObserver mObserver;

	/**
	 * Maps each class's ELEMENT name to its constructor; if two classes register the same name,
	 * the later one is kept.
	 */
	private static final Map IMPL_CLASSES = new HashMap();

	static {
		addClass(ForeignELement.class);
		addClass(HtmlObletec.class);
		addClass(HtmlBody.class);
		addClass(HtmlHead.class);
		addClass(HtmlHtml.class);
		addClass(HtmlP.class);
		addClass(HtmlSpan.class);
		addClass(HtmlImg.class);
		addClass(HtmlVideo.class);
		addClass(HtmlAudio.class);
		// special tag
		addClass(HtmlBaseFont.class);
		addClass(HtmlBase.class);
		addClass(HtmlBgSound.class);
		addClass(HtmlLink.class);
		addClass(HtmlMeta.class);
		addClass(HtmlNoFrames.class);
		addClass(HtmlStyle.class);
		addClass(HtmlTitle.class);
		addClass(HtmlScriptData.class);
		addClass(HtmlXmlData.class);
	}

	/**
	 * getField and getConstructor find only public members, so a class without a public static
	 * ELEMENT or a public (Tag, String, Attributes) constructor throws; the stack trace is printed
	 * and the class is left out of the map.
	 */
	private static void addClass(Class elementClass) {
		try {
			String name = (String) elementClass.getField("ELEMENT").get(null);
			IMPL_CLASSES.put(name, elementClass.getConstructor(new Class[] {
					Tag.class, String.class, Attributes.class }));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static Comment createComment(String data, String baseUri) {
		HtmlAnnotation annotation = new HtmlAnnotation(data,
				baseUri);

		if (mObserver != null) {
			mObserver.handleComment(annotation);
		}

		return annotation;
	}

	public static HtmlDataNode createDataNode(String data,
			String baseUri) {
		HtmlDataNode htmlNode = new HtmlDataNode(data, baseUri);
		if (mObserver != null) {
			mObserver.handleData(htmlNode);
		}
		return htmlNode;
	}

	public static TextNode createTextNode(String text,
			String baseUri) {

		HtmlTextNode htmlNode = new HtmlTextNode(text, baseUri);

		if (mObserver != null) {
			mObserver.handleTextNode(htmlNode);
		}

		return htmlNode;
	}

	public static Node elementFromName(Tag tag, String baseUri,
			Attributes attrs) {
		Node node = null;
		if (tag != null) {
			// Only the tag name is lowercased, so a tag written "P" finds an entry registered as
			// "p", but a registered name containing capitals is never matched.
			Constructor constructor = (Constructor) IMPL_CLASSES.get(tag.getName().toLowerCase());
			if (constructor == null)
				constructor = (Constructor) IMPL_CLASSES.get(ForeignELement.ELEMENT);

			// If construction throws, or the fallback itself was never registered and the
			// constructor is null, the exception is printed, node stays null, the observer is not
			// called and null is returned.
			try {
				node = (Node) constructor.newInstance(tag, baseUri, attrs);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (mObserver != null && node != null) {
				// HtmlImg is tested first, so each node reaches exactly one handler in this order,
				// and every other node goes to handleOther.
				if (node instanceof HtmlImg) {
					mObserver.handleHtmlImg((HtmlImg) node);
				} else if (node instanceof HtmlBody) {
					mObserver.handleBody((HtmlBody) node);
				} else if (node instanceof HtmlHead) {
					mObserver.handleHead((HtmlHead) node);
				} else {
					mObserver.handleOther(node);
				}
			}
		}
		return node;
	}

	/**
	 * Replaces any earlier observer; passing null stops all notifications.
	 */
	public static void registDocumentObserver(DocumentObserver observer) {
		mObserver = observer;
	}
}
