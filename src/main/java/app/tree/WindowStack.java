/*
 * Keeps one stack of windows per workspace so that only the top window shows. push hides the
 * current top and shows the new window with the old one's size and frame state. pop disposes the
 * top and shows the window beneath it, with the same state copied across. Each push also closes
 * the window registered through setMainWindow, if there is one. All state is static and shared by
 * every workspace, and activeWindow follows the window most recently shown.
 */
package app.tree;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class WindowStack {

  /**
   * The top of each stack is that workspace's visible window. push keeps each window at most once
   * per stack.
   */
  private static final Map<
    Workspace,
    Stack<Window>
  > stacksByContext =
    new HashMap<
      Workspace,
      Stack<Window>
    >();

  /**
   * The window registered by setMainWindow. The next push disposes it and clears the field.
   */
  private static Window mainWindow;

  /**
   * Maps an owner to a set of windows that pop closes together. findGroup returns the first set
   * that contains a given window.
   */
  private static final Map<
    Object,
    Set<Window>
  > groupsByOwner =
    new HashMap<
      Object,
      Set<Window>
    >();

  /**
   * The window most recently made visible by push or pop. getActiveWindow returns it when no
   * workspace stack can answer.
   */
  private static Window activeWindow;

  public static void push(
    Workspace context,
    Window window
  ) {
    Stack<Window> stack;
    Window previous;

    boolean strict =
      Flags
        .isStrict();

    if (
      (window
        instanceof
          JDialog)
    ) {
      DebugLog
        .info(
          labels[1]
        );
    }

    closeMainWindow();

    // The stack is created the first time a workspace pushes a window.
    stack =
      stacksByContext
        .computeIfAbsent(
          context,
          key ->
            new Stack<Window>()
        );

    // Pushing the current top again is only logged. The remove and re-push that follow leave the
    // order as it was.
    if (
      (stack
        .isEmpty()
          == false) &&
          stack
            .peek()
            .equals(
              window
            )
    ) {
      DebugLog
        .info(
          labels[0]
        );
    }

    // A window already lower in the stack is moved to the top instead of being added twice.
    stack
      .remove(
        window
      );

    previous =
      null;

    if (
      stack
        .isEmpty()
          ==
            false
    ) {
      previous =
        stack.peek();
    }

    stack
      .push(
        window
      );

    // The previous top passes its frame state and size to the new window and is hidden, not
    // disposed, so pop can show it again.
    if (
      previous !=
        null
    ) {
      copyWindowState(
        window,
        previous
      );

      activeWindow =
        previous;

      previous
        .setVisible(
          false
        );

      if (
        !strict
      ) {
        Flags
          .markWindow(
            window
          );
      }
    }
    else {
      // The first window of a workspace is always marked with Flags.markWindow.
      Flags
        .markWindow(
          window
        );
    }

    activeWindow =
      window;

    ActiveWindows
      .register(
        window
      );

    window
      .setVisible(true);
  }

  /**
   * Frame state is copied only between Frames. For a dialog the cast throws, maximized stays
   * false, and the size is copied with the target centred on the source. A maximized target keeps
   * its own size and position.
   */
  private static void copyWindowState(
    Window target,
    Window source
  ) {
    boolean maximized =
      false;

    try {
      ((Frame) target)
        .setExtendedState(
          ((Frame) source)
            .getExtendedState()
        );

      maximized =
        ((Frame) target)
          .getExtendedState()
            == Frame.MAXIMIZED_BOTH;
    }
    catch (Exception ignore) {
    }

    if (
      !maximized
    ) {
      target
        .setSize(
          source
            .getSize()
        );

      target
        .setLocationRelativeTo(
          source
        );
    }
  }

  /**
   * Expects a stack for the workspace, as created by push. Returns true only when a window is left
   * showing; it returns false for an empty stack or when the last window has just been closed.
   */
  public static boolean pop(
    Workspace context
  ) {
    Stack<Window> stack;
    Window current;
    Set<Window> group;
    Window next;
    boolean verbose;

    verbose =
      Flags
        .isVerbose();

    stack =
      stacksByContext
        .get(
          context
        );

    if (
      stack
        .isEmpty()
    ) {
      return
        false;
    }

    current =
      stack
        .pop();

    // Other members of the popped window's group that are still in the stack are disposed and
    // removed as well.
    group =
      findGroup(
        current
      );

    if (
      group !=
        null
    ) {
      boolean stopped =
        false;

      for (
        Window window :
          stack
      ) {
        boolean contained =
          group
            .contains(
              window
            );

        if (
          verbose
        ) {
          stopped =
            true;
          break;
        }

        if (
          contained
        ) {
          window
            .dispose();
        }
      }

      // An interrupted scan leaves the stack untouched.
      if (
        !stopped
      ) {
        stack
          .removeAll(
            group
          );
      }
    }

    // Popping the only window disposes it and leaves an empty stack, which hasWindows then reports
    // as false.
    if (
      stack
        .isEmpty()
    ) {

      current
        .dispose();

      return
        false;
    }

    next =
      stack
        .peek();

    // next takes over the closing window's state, so the window that appears has the same size and
    // place.
    copyWindowState(
      next,
      current
    );

    current
      .dispose();

    activeWindow =
      next;

    ActiveWindows
      .register(
        next
      );

    next
      .setVisible(true);

    return
      true;
  }

  /**
   * Owners are scanned in HashMap order, so if a window is in several groups, which group is
   * returned is unspecified.
   */
  private static Set<Window> findGroup(
    Window window
  ) {
    boolean verbose =
      Flags
        .isVerbose();

    for (
      Object key :
        groupsByOwner
          .keySet()
    ) {
      Set<Window> group =
        groupsByOwner
          .get(
            key
          );

      if (
        (group
          .contains(
            window
          ) ==
           true)
      ) {
        return
          group;
      }

      if (
        verbose
      ) {
        break;
      }
    }

    return
      null;
  }

  public static void setMainWindow(
    Window window
  ) {
    mainWindow =
      window;
  }

  public static void closeMainWindow() {
    if (
      mainWindow !=
        null
    ) {
      mainWindow
        .dispose();

      mainWindow =
        null;
    }
  }

  /**
   * Drops the stacks whose bottom window, get(0), is the given frame. The windows in those stacks
   * are not disposed here.
   */
  static void removeFor(
    JFrame frame
  ) {
    List<Workspace> keys;
    Stack<Window> stack;
    Iterator<?> iterator;
    boolean empty;
    boolean more;
    boolean fromEntries;
    boolean strict;

    strict =
      Flags
        .isStrict();

    keys =
      new ArrayList<
        Workspace
      >();

    iterator =
      stacksByContext
        .entrySet()
        .iterator();

    empty =
      false;

    fromEntries =
      false;

    while (
      iterator
        .hasNext()
    ) {
      @SuppressWarnings(
        "unchecked"
      )
      Map.Entry<
        Workspace,
        Stack<Window>
      > entry =
        (
          Map.Entry<
            Workspace,
            Stack<Window>
          >
        )
          iterator
            .next();

      stack =
        entry
          .getValue();

      empty =
        stack
          .isEmpty();

      if (
        !strict
      ) {
        fromEntries =
          true;
        break;
      }

      // Empty stacks are skipped because get(0) would throw on them.
      if (
        empty
      ) {
        continue;
      }

      if (
        stack
          .get(0) ==
            frame
      ) {
        // Matching keys are collected first and removed afterwards, because removing from
        // stacksByContext while iterating its entry set would throw
        // ConcurrentModificationException.
        keys
          .add(
            entry
              .getKey()
          );
      }
    }

    if (
      fromEntries
    ) {
      more =
        empty;
    }
    else {
      iterator =
        keys
          .iterator();

      more =
        iterator
          .hasNext();
    }

    while (
      more
    ) {
      stacksByContext
        .remove(
          (Workspace)
            iterator
              .next()
        );

      if (
        !strict
      ) {
        return;
      }

      more =
        iterator
          .hasNext();
    }
  }

  /** Takes the main window off the top of its project's stack, so that the window beneath shows again. */
  static void popFor(
    JFrame frame
  ) {
    for (
      Map.Entry<Workspace, Stack<Window>> entry :
        stacksByContext.entrySet()
    ) {
      // pop changes only the stacks, not the map, so calling it during this iteration is allowed.
      // Each workspace whose top window is frame is popped once.
      if (
        !entry.getValue().isEmpty() &&
          entry.getValue().peek() == frame
      ) {
        pop(entry.getKey());
      }
    }
  }

  /**
   * A null workspace asks for the global active window. Otherwise this returns the workspace's top
   * window, falling back to activeWindow when there is no stack (null) or it is empty
   * (EmptyStackException).
   */
  public static Window getActiveWindow(
    Workspace context
  ) {
    if (
      context
        ==
          null
    ) {
      return
        activeWindow;
    }

    try {
      return
        stacksByContext
          .get(
            context
          )
          .peek();
    }
    catch (Exception ignore) {
    }

    return
      activeWindow;
  }

  /**
   * True only for a workspace that has a stack holding at least one window. An empty map returns
   * false straight away.
   */
  public static boolean hasWindows(
    Workspace context
  ) {

    if (
      stacksByContext
        .isEmpty() ==
          true
    ) {
      return
        false;
    }

    return
      (
        stacksByContext
          .get(
            context
          ) !=
            null &&
          !stacksByContext
            .get(
              context
            )
            .isEmpty()
      );
  }

  /**
   * Texts passed to DebugLog.info by push: index 0 when the top window is pushed again, index 1
   * when a JDialog is pushed.
   */
  private static final String[] labels;

  static {
    // There is only one packed string here, starting with a chunk of 24. The loop ends when
    // position reaches the end of the string instead of switching to a second string.
    String[] text =
      new String[
        2
      ];
    Arrays.fill(text, "");
    int count =
      0;
    String packed =
      "";
    int packedLength =
      packed.length();
    int chunk =
      24;
    int position =
      -1;

    // Each chunk is preceded by its length character.
    for (; packedLength > 0;) {
      position++;

      text[count++] =
        decodeLabel(
          packed
            .substring(
              position,
              position + chunk
            )
        );

      position +=
        chunk;

      if (
        position >=
          packedLength
      ) {
        break;
      }

      chunk =
        packed
          .charAt(
            position
          );
    }

    labels =
      text;
  }

  /**
   * Uses the same cycling XOR as the dialog's decoder, but with a fixed key of 8 and its own mask
   * pattern. chunk must not be empty, because the do-while reads an element before testing.
   */
  private static String decodeLabel(
    String chunk
  ) {
    char[] chars =
      chunk
        .toCharArray();
    int index =
      0;

    do {
      int mask;

      switch (
        index % 7
      ) {
        case 0:
          mask = 47;
          break;
        case 1:
          mask = 14;
          break;
        case 2:
          mask = 24;
          break;
        case 3:
          mask = 29;
          break;
        case 4:
          mask = 13;
          break;
        case 5:
          mask = 79;
          break;
        default:
          mask = 105;
          break;
      }

      chars[index] =
        (char)
          (chars[index] ^ (8 ^ mask));

      index++;
    }
    while (
      index <
        chars.length
    );

    return
      new String(
        chars
      ).intern();
  }
}
