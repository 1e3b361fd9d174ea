package com.example.myapplication;

import androidx.core.content.FileProvider;

/**
 * Adds nothing to FileProvider; all behaviour is inherited.
 */
public final class MyFileProvider extends FileProvider {
}
