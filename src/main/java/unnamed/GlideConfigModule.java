package unnamed;

import com.bumptech.glide.module.GlideModule;

/**
 * The app's Glide module type: a Glide 3 GlideModule (applyOptions and registerComponents), so
 * an implementation named in the manifest is picked up by Glide.
 */
public interface GlideConfigModule extends GlideModule {
}
