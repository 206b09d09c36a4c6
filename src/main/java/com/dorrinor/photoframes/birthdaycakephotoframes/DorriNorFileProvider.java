/*
 * Subclasses the AndroidX FileProvider with an empty body, so it inherits all of its parent's
 * behaviour.
 */
package com.dorrinor.photoframes.birthdaycakephotoframes;

public class DorriNorFileProvider extends androidx.core.content.FileProvider {}
