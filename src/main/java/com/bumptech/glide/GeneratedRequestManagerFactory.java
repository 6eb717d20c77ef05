/*
 * RequestManagerRetriever calls build whenever it needs a new request manager for a lifecycle.
 * GeneratedAppGlideModuleImpl supplies this factory through getRequestManagerFactory.
 */
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import brariria.calculator.photo.vault.glidehelper.PhotoRequestManager;

import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.bumptech.glide.manager.RequestManagerTreeNode;

/**
 * Makes Glide.with(...) return the app's PhotoRequestManager, as the generated factory would.
 */
final class GeneratedRequestManagerFactory implements RequestManagerRetriever.RequestManagerFactory {
  @Override
  @NonNull
  public RequestManager build(@NonNull Glide glide, @NonNull Lifecycle lifecycle,
      @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
    // All four arguments pass through unchanged, so the manager follows the lifecycle and tree it
    // was built for.
    return new PhotoRequestManager(glide, lifecycle, treeNode, context);
  }
}
