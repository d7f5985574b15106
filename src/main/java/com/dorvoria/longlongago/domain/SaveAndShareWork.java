package com.dorvoria.longlongago.domain;

/**
 * One page of a work as it is sent to the server when the work is shared, entered in a
 * competition or given as homework.
 */
public class SaveAndShareWork {

	public String img; // server URL of the page picture
	public String desc; // caption
	public String audio; // server URL of the voice, "" when none
	public String word_type; // font style
	public String word_size; // font size index
	public String word_color; // font colour
	public String background_color; // caption background colour

	public SaveAndShareWork() {

	}

	public SaveAndShareWork(String img, String desc, String audio, String word_type, String word_size,
			String word_color, String background_color) {
		super();
		this.img = img;
		this.desc = desc;
		this.audio = audio;
		this.word_type = word_type;
		this.word_size = word_size;
		this.word_color = word_color;
		this.background_color = background_color;
	}

	@Override
	public String toString() {
		return "SaveAndShareWork [img=" + img + ", desc=" + desc + ", audio=" + audio + ", word_type=" + word_type
				+ ", word_size=" + word_size + ", word_color=" + word_color + ", background_color="
				+ background_color + "]";
	}

}
