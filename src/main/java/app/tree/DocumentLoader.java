/*
 * Builds an Attributes document from a path, file, stream, string or byte array. Each public
 * loader opens a SourceReader for its source and hands it to parseDocument, with or without a map
 * of NodeMatchers. It then closes the reader in a finally block. Failures from opening, parsing or
 * closing leave through rethrow, which throws the original throwable unchanged. Callers therefore
 * see the real IOException or LocalizedException, not a wrapper.
 */
package app.tree;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class DocumentLoader {
  /**
   * Name given to the Attributes root of every document that parseDocument builds.
   */
  private static final String key = "".intern();

  public static Attributes loadPath(String path) throws IOException, LocalizedException {
    try {
      SourceReader reader = null;
      try {
        // If open throws, reader stays null, and the finally block skips close.
        reader = SourceReader.open(new File(path));
        return DocumentLoader.parseDocument(reader, null);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          // An exception thrown inside finally replaces any exception already leaving the try
          // block, so a failed close hides an earlier parse failure.
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      // The throw keyword is here only for the compiler; rethrow throws the original throwable
      // itself, so nothing reaches this throw.
      throw DocumentLoader.rethrow(thrown);
    }
  }

  public static Attributes loadFile(File file) throws IOException, LocalizedException {
    try {
      SourceReader reader = null;
      try {
        reader = SourceReader.open(file);
        return DocumentLoader.parseDocument(reader, null);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  /**
   * Same path as loadFile, but this matchers map reaches the parser; loaders without a map
   * parameter pass null.
   */
  public static Attributes loadFileWith(File file, Map<String, NodeMatcher> matchers)
      throws IOException, LocalizedException {
    try {
      SourceReader reader = null;
      try {
        reader = SourceReader.open(file);
        return DocumentLoader.parseDocument(reader, matchers);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  public static Attributes loadStream(String name, InputStream stream) throws LocalizedException {
    try {
      SourceReader reader = null;
      try {
        // The name is handed to SourceReader.fromStream along with the stream; the reader is
        // closed in the finally block whether parsing succeeds or fails.
        reader = SourceReader.fromStream(name, stream);
        return DocumentLoader.parseDocument(reader, null);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  public static Attributes loadStreamWith(String name, InputStream stream, Map<String, NodeMatcher> matchers)
      throws LocalizedException {
    try {
      SourceReader reader = null;
      try {
        reader = SourceReader.fromStream(name, stream);
        return DocumentLoader.parseDocument(reader, matchers);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  public static Attributes loadSource(String source) throws LocalizedException {
    try {
      SourceReader reader = null;
      try {
        reader = SourceReader.fromString(source);
        return DocumentLoader.parseDocument(reader, null);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  public static Attributes loadBytes(byte[] bytes) throws LocalizedException {
    try {
      SourceReader reader = null;
      try {
        reader = SourceReader.fromBytes(bytes);
        return DocumentLoader.parseDocument(reader, null);
      } finally {
        try {
          if (reader != null) {
            reader.close();
          }
        } catch (Exception closeError) {
          throw DocumentLoader.toException(closeError);
        }
      }
    } catch (Throwable thrown) {
      throw DocumentLoader.rethrow(thrown);
    }
  }

  private static Attributes parseDocument(SourceReader reader, Map<String, NodeMatcher> matchers)
      throws LocalizedException {
    // The tokenizer pulls from the reader while parseElements runs, so the reader must stay open
    // until this method returns. Callers close it only afterwards.
    TreeParser parser = new TreeParser(new Tokenizer(reader));
    // Matchers may be null here, as they are for each loader without a map parameter.
    parser.setMatchers(matchers);
    Node2 root = parser.parseElements();
    Attributes document = new Attributes(key);
    // Properties gathered by the parser are merged into the document before the parsed root is
    // appended as its child. This is why they are read only after parseElements.
    document.mergeAttributes(parser.getProperties());
    document.appendChild(root);
    return document;
  }

  private static Exception toException(Exception error) {
    // Returns its argument as is, so close failures are thrown without wrapping.
    return error;
  }

  // rethrows any throwable unchanged, checked or not
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
