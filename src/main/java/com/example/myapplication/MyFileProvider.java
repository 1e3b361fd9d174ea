package com.example.myapplication;

import unnamed.FileShareProvider;

/**
 * Adds nothing to FileShareProvider; all behaviour is inherited.
 */
public final class MyFileProvider extends FileShareProvider {
    public static final int $stable = 8;
}
