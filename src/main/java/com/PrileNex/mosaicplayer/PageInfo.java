package com.PrileNex.mosaicplayer;

import java.util.ArrayList;

class PageInfo
{
	int startIndex;
	int endIndex;
	String title;
	ArrayList items;
}
