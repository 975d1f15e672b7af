/*
 * Rich text editor toolbar that fills itself with the same fixed set of formatting commands,
 * whichever constructor builds it. The set covers inline styles, undo and redo, paragraph format,
 * font name and size, text and background colour toggles with their pickers, indentation, four
 * alignments, and bullet and numbered lists.
 */
package utils;

import android.content.Context;
import android.util.AttributeSet;

import net.dankito.richtexteditor.android.command.SetTextFormatCommand;
import net.dankito.richtexteditor.android.command.StrikeThroughCommand;
import net.dankito.richtexteditor.android.command.SubscriptCommand;
import net.dankito.richtexteditor.android.command.SuperscriptCommand;
import net.dankito.richtexteditor.android.command.SwitchTextBackgroundColorOnOffCommand;
import net.dankito.richtexteditor.android.command.SwitchTextColorOnOffCommand;
import net.dankito.richtexteditor.android.command.UnderlineCommand;
import net.dankito.richtexteditor.android.command.UndoCommand;
import net.dankito.richtexteditor.android.command.AlignLeftCommand;
import net.dankito.richtexteditor.android.command.InsertBulletListCommand;
import net.dankito.richtexteditor.android.command.InsertNumberedListCommand;
import net.dankito.richtexteditor.android.command.ItalicCommand;
import net.dankito.richtexteditor.android.command.RedoCommand;
import net.dankito.richtexteditor.android.command.SetFontNameCommand;
import net.dankito.richtexteditor.android.command.SetFontSizeCommand;
import net.dankito.richtexteditor.android.command.SetTextBackgroundColorCommand;
import net.dankito.richtexteditor.android.command.SetTextColorCommand;

public class ExampleToolbar extends net.dankito.richtexteditor.android.toolbar.EditorToolbar {

  /**
   * Used when the toolbar is created in code.
   */
  public ExampleToolbar(Context context) {
    super(context);
    addDefaultButtons();
  }

  /**
   * Used when the toolbar is inflated from a layout file with XML attributes.
   */
  public ExampleToolbar(Context context, AttributeSet attrs) {
    super(context, attrs);
    addDefaultButtons();
  }

  public ExampleToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    addDefaultButtons();
  }

  /**
   * The four-argument View constructor exists only from API 21 on.
   */
  public ExampleToolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);
    addDefaultButtons();
  }


  /**
   * Called last in every constructor, after super has set up the toolbar, so each instance holds
   * the same twenty-three commands in this order.
   */
  private void addDefaultButtons() {
    addCommand(new net.dankito.richtexteditor.android.command.BoldCommand());
    addCommand(new ItalicCommand());
    addCommand(new UnderlineCommand());
    addCommand(new StrikeThroughCommand());
    addCommand(new SuperscriptCommand());
    addCommand(new SubscriptCommand());
    addCommand(new UndoCommand());
    addCommand(new RedoCommand());
    addCommand(new SetTextFormatCommand());
    addCommand(new SetFontNameCommand());
    addCommand(new SetFontSizeCommand());
    // Each colour gets an on/off toggle command followed by its colour picker command.
    addCommand(new SwitchTextColorOnOffCommand());
    addCommand(new SetTextColorCommand());
    addCommand(new SwitchTextBackgroundColorOnOffCommand());
    addCommand(new SetTextBackgroundColorCommand());
    // Indent commands come decrease first, then increase, before the four alignment commands.
    addCommand(new net.dankito.richtexteditor.android.command.DecreaseIndentCommand());
    addCommand(new net.dankito.richtexteditor.android.command.IncreaseIndentCommand());
    addCommand(new AlignLeftCommand());
    addCommand(new net.dankito.richtexteditor.android.command.AlignCenterCommand());
    addCommand(new net.dankito.richtexteditor.android.command.AlignRightCommand());
    addCommand(new net.dankito.richtexteditor.android.command.AlignJustifyCommand());
    addCommand(new InsertBulletListCommand());
    addCommand(new InsertNumberedListCommand());
  }
}
