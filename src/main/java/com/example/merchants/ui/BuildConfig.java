package com.example.merchants.ui;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
