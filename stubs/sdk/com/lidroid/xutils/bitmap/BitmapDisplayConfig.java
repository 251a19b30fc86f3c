// Stand-in for xUtils 2 BitmapDisplayConfig (com.lidroid.xutils): a type that old/activity/ImageViewActivity names.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
