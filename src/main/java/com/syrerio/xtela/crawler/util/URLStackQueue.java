package com.syrerio.xtela.crawler.util;

import com.syrerio.xtela.crawler.common.models.QualifiedURL;

import java.util.Vector;

/**
 * The crawl's work list of QualifiedURLs.  Links one level deeper are queued at
 * the tail; embedded resources of the page just read, and URLs to retry, are
 * pushed at the head so they come next.  URLs are always taken from the head.
 */
public class URLStackQueue {
	private Vector urls;

	public URLStackQueue() {
		urls = new Vector();
	}

	/** Takes the URL at the head. */
	public QualifiedURL dequeue() {
		// Same as pop(): both queued and pushed URLs leave from the head.
		return pop();
	}

	/** Takes the URL at the head. */
	public QualifiedURL pop() {
		// An empty queue throws NoSuchElementException, so check size() first.
		QualifiedURL head = (QualifiedURL)urls.firstElement();
		urls.removeElementAt(0);
		return head;
	}

	/** Puts the URL at the head. */
	public void push(QualifiedURL qualifiedURL) {
		// Inserting at index 0 shifts every element, so each push costs time in proportion to the
		// size.
		urls.insertElementAt(qualifiedURL, 0);
	}

	/** Puts the URL at the tail. */
	public void queue(QualifiedURL qualifiedURL) {
		urls.addElement(qualifiedURL);
	}

	public int size() {
		return urls.size();
	}

	/** Frees the unused room. */
	public void cleanup() {
		// Only the spare capacity is released; no URL is removed.
		urls.trimToSize();
	}
}
