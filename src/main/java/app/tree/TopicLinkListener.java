/*
 * Swing hyperlink listener bound to one TreeItem2: when a link is activated, it passes the link's
 * URL string and the item's toString text to UrlOpener.openLocation.
 */
package app.tree;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

final class TopicLinkListener implements HyperlinkListener {
	final TreeItem2 target;

	TopicLinkListener(TreeItem2 topic) {
		this.target = topic;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent event) {
		// ENTERED and EXITED (hover) events are ignored.
		if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			UrlOpener.openLocation(event.getURL().toString(),
					this.target.toString());
		}
	}
}
