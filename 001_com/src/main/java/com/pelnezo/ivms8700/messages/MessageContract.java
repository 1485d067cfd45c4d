/*
 * Declares both sides of a message list screen. The presenter's refresh and loadMore take a page
 * index, page size, message type, filter code and sysCode. The view receives a whole list, an
 * appended page, or an empty or error signal.
 */
package com.pelnezo.ivms8700.messages;

import com.framework.base.BasePresenter;
import com.framework.base.BaseView;
import com.pelnezo.ivms8700.messages.bean.Message;

import java.util.List;

public interface MessageContract {

    interface MessagePresenter extends BasePresenter {

        void refresh(int pageIndex, int pageSize, int msgType, String filterCode, String sysCode);

        void loadMore(int pageIndex, int pageSize, int msgType, String filterCode, String sysCode);
    }

    interface MessageView extends BaseView<MessagePresenter> {

        void showEmpty();

        void setMessages(List<Message> messages);

        void showError();

        void appendMessages(List<Message> messages);
    }
}
