/*
 * Adds a FileProvider subclass that inherits all of its behaviour unchanged.
 */
package demo;

import androidx.core.content.FileProvider;

public class YAFNGZProvider extends FileProvider {
}
