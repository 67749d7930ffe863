/*
 * A Form that passes each command to GameView.notifyListener together with the listener and index
 * it was built with. It shows itself when told its items changed, and the newest instance is kept
 * in current.
 */
package game;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import app.midlet.MainMidlet;

// SelectForm类，用于在表单中显示一个选择列表
public final class SelectForm extends Form implements CommandListener, ListCallback {
  public static SelectForm current;
  public ListCallback listener;
  public int index;

  public SelectForm(String label, int i, ListCallback listener) {
	super(label);
	current = null;
	current = this;
	current.index = i;
	current.listener = listener;
	this.setCommandListener(this);
  }

  //实现CommandListener接口方法，处理命令
  public final void commandAction(Command c, Displayable s) {
    GameView.notifyListener(listener, index, c.getCommandType());
  }

  //实现ListCallBack接口方法，显示本表单
  public final void onItemsChanged (int i, Vector v) {
    MainMidlet.display.setCurrent(this);
  }
}
