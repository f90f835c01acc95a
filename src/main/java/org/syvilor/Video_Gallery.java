package org.syvilor;

import org.syvilor.common.Webservices;

/**
 * Lists the main video categories in Magazine's list screen. Tapping one opens Video_Gallery_Sub
 * with its id as "ID" and its title as "TITLE".
 */
public class Video_Gallery extends Magazine {

	@Override
	protected String heading() {
		return "Video Gallery";
	}

	@Override
	protected String loadList() {
		return Webservices.getVideoList();
	}

	@Override
	protected Class<?> nextScreen() {
		return Video_Gallery_Sub.class;
	}
}
