package com.beltatia.lanuevaprensa;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

/** The round crop of the stories strip thumbnails. */
public class CircleTransform extends CropCircleTransformation {
}
