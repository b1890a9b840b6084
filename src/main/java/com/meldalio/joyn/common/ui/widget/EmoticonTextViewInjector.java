/*
 * Dagger members injector that fills the emojiParser field of an EmoticonTextView from the
 * supplied provider: create builds it once, and injectMembers is then called for each view to be
 * filled.
 */
package com.meldalio.joyn.common.ui.widget;

import com.meldalio.rcslib.ui.mediamenu.EmojiManager;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class EmoticonTextViewInjector implements MembersInjector<EmoticonTextView> {
  private static final boolean assertionsOff = true;
  private final Provider<EmojiManager> provider;

  private EmoticonTextViewInjector(Provider<EmojiManager> provider) {
    if (!assertionsOff && provider == null)
      throw new AssertionError();
    this.provider = provider;
  }

  public static MembersInjector<EmoticonTextView> create(Provider<EmojiManager> provider) {
    return new EmoticonTextViewInjector(provider);
  }

  @Override
  public final void injectMembers(EmoticonTextView view) {
    if (view == null)
      throw new NullPointerException("Cannot inject members into a null reference");
    // Each call asks the provider again, so whether views share one EmojiManager depends on what
    // the provider returns.
    view.emojiParser = provider.get();
  }
}
