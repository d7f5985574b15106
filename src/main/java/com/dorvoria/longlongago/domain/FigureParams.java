package com.dorvoria.longlongago.domain;

/**
 * Placement of a figure on a page.
 */
public class FigureParams {

	public FigureParams() {

	}

}
