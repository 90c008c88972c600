/*
 * Mutable pair of strings with a getter and setter each. Both fields start null until their setter
 * is called.
 */
package com.cyvevex.colorplayer.model;

/**
 * A music quote: its text (name) and its author.
 */
public class QuoteObject {
	private String name;
	private String author;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
