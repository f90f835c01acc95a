package org.syvilor;

import org.syvilor.common.Webservices;

/**
 * Sub-album grid for one kirtan album, given by the "ID" extra. It is Katha_Sub's screen; only
 * the list it loads comes from Webservices.getKirtan_Sub.
 */
public class Kirtan_Sub extends Katha_Sub {

	@Override
	protected String loadAlbums(String pID) {
		return Webservices.getKirtan_Sub(pID);
	}
}
