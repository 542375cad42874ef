/*
 * Runnable that creates the host's dialog on first run and reuses it afterwards, showing it unless
 * it is already showing and ignoring exceptions.
 */
package app.dialog;

final class ShowDialogTask implements Runnable {
	final DialogHost host;
	ShowDialogTask(DialogHost host){
		this.host = host;
	} 
	@Override
	public final void run() {
		if(host.dialog == null) {
			host.dialog = host.new HostDialog(host.context);
		}
		try {
			if(!host.dialog.isShowing()) {
				host.dialog.show();
			}
		} catch(Exception e) {}
	}
}
