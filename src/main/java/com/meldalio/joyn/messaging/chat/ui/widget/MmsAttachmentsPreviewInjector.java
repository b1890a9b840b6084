/*
 * Dagger members injector that puts a Picasso instance from its provider into the picasso field of
 * an MmsAttachmentsPreview. Instances are made only through create. injectMembers throws
 * NullPointerException on a null target. It calls the provider's get on every injection, so
 * whether instances are shared depends on the provider.
 */
package com.meldalio.joyn.messaging.chat.ui.widget;

import com.squareup.picasso.Picasso;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MmsAttachmentsPreviewInjector implements MembersInjector<MmsAttachmentsPreview> {
  private final Provider<Picasso> provider;

  private MmsAttachmentsPreviewInjector(Provider<Picasso> provider) {
    assert provider != null;
    this.provider = provider;
  }

  @Override
  public void injectMembers(MmsAttachmentsPreview instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.picasso = provider.get();
  }

  public static MembersInjector<MmsAttachmentsPreview> create(
      Provider<Picasso> provider) {
    return new MmsAttachmentsPreviewInjector(provider);
  }
}
