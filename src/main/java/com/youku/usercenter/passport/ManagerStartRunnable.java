/*
 * Starts the manager's initialization by creating and executing a new InitWorker, stored in
 * manager.initWorker, unless manager.initialized is already true.
 */
package com.youku.usercenter.passport;

class ManagerStartRunnable implements Runnable {

    final PassportManager manager;

    /**
     * 构造方法
     * @param manager
     */
    ManagerStartRunnable(PassportManager manager) {
        this.manager = manager;
    }

    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        if (!manager.initialized) {
            manager.initWorker = manager.new InitWorker();
            manager.initWorker.execute();
        }
    }
}
