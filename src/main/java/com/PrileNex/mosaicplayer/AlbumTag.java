/*
 * Plain record of an id, a type, a name and an untyped list of links, with no logic.
 */
package com.PrileNex.mosaicplayer;

import java.util.ArrayList;

class AlbumTag
{
	int id;
	int type;
	String name;
	ArrayList links;
}
