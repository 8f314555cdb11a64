package iap.feed;

import org.xml.sax.helpers.DefaultHandler;

/** The content handler CrmFeedLoader sets on its XML reader; the CRM feed it loads comes as JSON, so it reads nothing. */
public class CrmXmlHandler extends DefaultHandler {
}
