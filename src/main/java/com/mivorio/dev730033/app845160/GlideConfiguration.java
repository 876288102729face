package com.mivorio.dev730033.app845160;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

/**
 * Makes Glide prefer ARGB_8888 decoding, four bytes per pixel, over RGB_565.
 */
public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
  @Override public final void a(final GlideBuilder builder)
  {
    builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
  }
}
