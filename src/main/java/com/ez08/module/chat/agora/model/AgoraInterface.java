/*
 * Declares how a worker thread is started, stopped and obtained.
 */
package com.ez08.module.chat.agora.model;

interface AgoraInterface {

    void initWorkerThread();

    void deInitWorkerThread();

    WorkerThread getWorkerThread();
}
