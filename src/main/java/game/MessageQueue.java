/*
 * Runs a local message loop in place of a network link and drives a MahjongRound from it. send
 * stamps each message with a "0;" prefix and queues it. connect and start launch one worker
 * thread. run takes the head message every 200 ms: type 2 replies through GameView and starts a
 * fresh round, and any other type goes to the current round. running, queue and worker are static,
 * so all instances share them.
 */
package game;

import java.util.Vector;

import server.game.match.MahjongRound;

/*
消息队列
实现了消息发送接口
*/
public final class MessageQueue implements MessageSender {
    private static boolean running;
	private static Vector queue;
	private static Thread worker;
   	public MahjongRound session;	
	public static byte[] buffer;
	
	public MessageQueue() {
		System.currentTimeMillis();
		// Each construction swaps in a new empty queue that every instance shares.
		queue = new Vector();
	}
	//加入发送队列中
	public final boolean send(String message) {
		// Until start has set running, messages are dropped and false is returned.
		if(message!=null&&running) {
			message="0;"+message;
			queue.addElement(message);
			return true;
		} else {
			return false;
		}
	}
	//不会真正连接，只启动处理线程并返回true
	public final boolean connect(String ip,String port,int timeout,int keepalive,String servername,boolean v24compat) {
		start();
		return true;
	}
	//启动一个线程来处理接收的消息队列
	public final void start() {
		running=true;
		System.currentTimeMillis();
		// Only the first start creates the worker; later calls just set running again.
		if(worker==null) {
			worker = new Thread(this);	
			worker.start();
		}
	}
	//线程体，循环依次处理从消息队列中取消息处理，如果有消息则进行判断处理
	public final void run() {
		while(running)	{
			if(queue.size()>0) {
				String message = (String) queue.elementAt(0);
				// queue is private and filled only by send, which always adds the two-character
				// "0;" prefix, so ack is false here and substring(2) strips that prefix.
				boolean ack = message.startsWith("1");
				message = message.substring(2);
				QueryString qs = new QueryString(message);
				int i = qs.getLeadingInt();
				if(i==2) {
					//消息类型为2时回复ok并创建新的会话
					GameView.enqueueCommands(String.valueOf(20) + "&ok=1", ack);
					if(this.session!=null) {
						this.session = null;
					}
					
					this.session = new MahjongRound(LoginScreen.timeoutIndex, LoginScreen.opponentMoney[LoginScreen.timeoutIndex], GameView.parseIntOr(LoginScreen.selectedTimeout, 1000));
					this.session.start();
					this.session.startDeal();
				}
				else {
					this.session.onRawMessage(0, message);	
				}
			
				queue.removeElementAt(0);
			}
			try {
				Thread.sleep(200L);
			} catch(Exception ignore) { }
		}
	}
	public final byte[] getBuffer()
	{
    	return buffer;
    }

}
