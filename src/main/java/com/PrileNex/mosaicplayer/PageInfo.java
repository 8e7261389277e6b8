package com.PrileNex.mosaicplayer;

import java.util.ArrayList;

class PageInfo
{
	int id;
	int type;
	String name;
	ArrayList links;
}
