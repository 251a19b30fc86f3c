// Stand-in for xUtils 2 BitmapLoadFrom (com.lidroid.xutils): a type that old/activity/ImageViewActivity names.
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
	MEMORY_CACHE, DISK_CACHE, URI
}
