package cn.brivalio.platform;

/**
 * SDK回调监听器
 */
public class BrivaLioCallbackListener {
    /**
     * 进程关闭的回调
     */
    public static ProcessListener processListener;

    /**
     * 通用结果回调
     */
    public static ResultListener resultListener;

    /**
     * 进程关闭监听器
     */
    public interface ProcessListener {
        public void finishProcess(int ticket);
    }

    /**
     * 通用结果回调
     */
    public interface ResultListener<T> {
        public void callback(int ticket, T result);
    }

    /**
     * 设置进程关闭监听器
     *
     * @param processListener 监听器
     */
    public static void setProcessListener(ProcessListener processListener) {
        BrivaLioCallbackListener.processListener = processListener;
    }

    /**
     * 设置通用结果回调监听器
     *
     * @param resultListener 监听器
     */
    public static <T> void setResultListener(ResultListener<T> resultListener) {
        BrivaLioCallbackListener.resultListener = resultListener;
    }

    /**
     * 执行进程回调
     *
     * @param ticket 票据
     */
    public static void finishProcess(int ticket) {
        if (processListener != null) {
            ProcessListener listener = processListener;
            // Cleared before running, so the listener fires at most once; one set from inside the
            // callback stays for the next call.
            processListener = null;
            listener.finishProcess(ticket);
        }
    }

    /**
     * 执行通用结果回调
     *
     * @param ticket 票据
     * @param result 结果
     */
    public static <T> void resultCallback(int ticket, T result) {
        if (resultListener != null) {
            ResultListener<T> listener = resultListener;
            // Same one-shot rule; the field is static, so one pending listener is shared and a
            // later setResultListener replaces one not yet fired.
            resultListener = null;
            listener.callback(ticket, result);
        }
    }
}
