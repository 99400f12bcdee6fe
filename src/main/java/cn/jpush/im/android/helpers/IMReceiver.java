/*
 * Handles the IM broadcasts the push service sends: request responses, request timeouts, pushed
 * messages, group events and notification clicks. onReceive dispatches on the intent action. For a
 * response it parses the bytes and looks up the pending request by rid in
 * RequestProcessor.pendingRequests. It then chains a per-command Callable with CompletionTask or
 * CreateGroupResult, which invokes the caller's callback and drops the rid. Pushed chat messages
 * flow through MessageReceived, optionally through a media download (DownloadCallback), then into
 * MessageStored. Group events and the local results of adding or removing members share the
 * synchronized processGroupMember* methods, which rewrite the stored member list. Shared state is
 * the pendingRequests map, the receivedEventIds list and the user id and name kept in IMConfigs.
 */
package cn.jpush.im.android.helpers;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.util.Logger;
import cn.jpush.android.util.StringUtils;
import cn.jpush.im.android.IMConfigs;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.CreateGroupCallback;
import cn.jpush.im.android.api.callback.DownloadCompletionCallback;
import cn.jpush.im.android.api.content.EventNotificationContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.bolts.Continuation;
import cn.jpush.im.android.bolts.Task;
import cn.jpush.im.android.common.NotificationHelper;
import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.internalmodel.InternalConversation;
import cn.jpush.im.android.internalmodel.InternalEventNotificationContent;
import cn.jpush.im.android.internalmodel.InternalMessage;
import cn.jpush.im.android.request.AddGroupMembersRequest;
import cn.jpush.im.android.request.RemoveGroupMembersRequest;
import cn.jpush.im.android.request.SendGroupMessageRequest;
import cn.jpush.im.android.request.SendSingleMessageRequest;
import cn.jpush.im.android.storage.ConversationStorage;
import cn.jpush.im.android.storage.GroupStorage;
import cn.jpush.im.android.tasks.GetGroupMembersTask;
import cn.jpush.im.android.utils.CommonUtils;
import cn.jpush.im.android.utils.JsonUtils;
import cn.jpush.im.android.utils.MediaDownloader;
import cn.jpush.im.android.utils.MessageConverter;
import cn.jpush.im.api.BasicCallback;
import cn.jpush.im.proto.IMProtos;
import cn.jpush.proto.common.commands.ImResponse;
import cn.jpush.proto.common.commands.JPushResponse;
import cn.jpush.proto.common.commands.ResponseParser;
import cn.jpush.proto.common.imcommands.CreateGroupRequest;
import cn.jpush.proto.common.imcommands.GetUserInfoRequest;
import cn.jpush.proto.common.imcommands.ImProtocol;
import cn.jpush.proto.common.imcommands.ImRequest;
import cn.jpush.proto.common.imcommands.LoginRequest;
import cn.jpush.proto.common.imcommands.ModifyGroupRequest;
import com.google.gson.jpush.annotations.SerializedName;
import com.google.gson.jpush.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Stateless per broadcast; all cross-broadcast state lives in static fields,
 * RequestProcessor.pendingRequests and IMConfigs.
 */
public class IMReceiver extends BroadcastReceiver {

	static final String TAG = IMReceiver.class.getSimpleName();
	static List<Long> pendingRequestIds;
	static {
		pendingRequestIds = new ArrayList<Long>();
	}

	/**
	 * record received eventIds from server to detect duplicated ids.
	 */
	private static List<Long> receivedEventIds = new ArrayList<Long>();

	/**
	 * setFlags replaces any flags the intent already carried. Only ActivityNotFoundException is
	 * caught; a null intent is logged instead of started.
	 */
	static void startLaunchIntent(Context context, Intent intent) {
		try {
			if (intent != null) {
				// FLAG_ACTIVITY_NEW_TASK | FLAG_ACTIVITY_CLEAR_TOP
				intent.setFlags(335544320);
				context.startActivity(intent);
			} else {
				Logger.error(TAG, "default launch intent is null! start failed!");
			}
		} catch (ActivityNotFoundException e) {
			Logger.error(TAG, "start activity failed ! due to activity not found exception!");
		}
	}

	/**
	 * Only image and voice content start a download; any other type, or a null message, does
	 * nothing. Completion arrives in DownloadCallback, which records the status and then announces
	 * the message.
	 */
	static void downloadMediaFile(Context context, Message message) {
		if (message != null) {
			MediaDownloader downloader = new MediaDownloader();
			switch (message.getContentType()) {
			case image:
				downloader.downloadImage(message, new DownloadCallback(context, message));
				break;
			case voice:
				downloader.downloadVoice(message, new DownloadCallback(context, message));
				break;
			default:
				break;
			}
		}
	}

	static void handleReceivedMessage(Context context, InternalConversation conversation, Message message) {
		Task.a(new MessageStored(conversation, message, context));
	}

	static void postMessageEvent(Message message) {
		MessageEvent event = new MessageEvent(message);
		EventBus.getDefault().post(event);
	}

	// no notification for the target that is currently being chatted with
	static void showNotification(Context context, Message message) {
		// For a group message the target id is the group id, so an open group chat also suppresses
		// its notifications. Example: chattingTarget "alice" and a message targeting "alice" gives
		// no notification; if chattingTarget is null, equals is false and the notification shows.
		if (!message.getTargetID().equals(JMessageClient.chattingTarget)) {
			int notificationFlag = IMConfigs.getNotificationFlag();
			NotificationHelper.getInstance(context).showNotification(notificationFlag, message);
		}
	}
	
	/**
	 * JMessageClient.init runs before anything else so that the static configuration read below
	 * (user id, notification flag) is available even when the process was started just for this
	 * broadcast. A null action is ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		JMessageClient.init(context);
		String action = intent.getAction();
		if (action == null) {
			Logger.debugTrace();
			return;
		}
		Logger.debugTrace();
		if (action.equals("cn.jpush.im.android.action.IM_RESPONSE")) {
			boolean isTimeout = intent.getBooleanExtra("im_timeout", false);
			if (isTimeout) {
				// Missing extras default to cmd 0 (falls to default) and rid 0, which is then
				// looked up like any other id.
				final int cmd = intent.getIntExtra("im_cmd", 0);
				long rid = intent.getLongExtra("rid", 0);
				//for pending requests
				final ImRequest request = RequestProcessor.pendingRequests.get(rid);
				// No pending entry means the request was already answered or already timed out, so
				// the timeout is dropped.
				if (request == null) {
					Logger.debugTrace();
					return;
				}
				// The callback decides the thread: isRunInUIThread picks the UI executor,
				// otherwise the background one. Without a callback the UI executor is used.
				Executor executor;
				if (request.getCallback() != null) {
					executor = request.getCallback().isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;
				} else {
					executor = Task.UI_THREAD_EXECUTOR;
				}
				// Commands map to requests as the response branch casts them: 1 login, 2 logout, 3
				// single send, 4 group send, 8 create group, 9 modify group, 10 add members, 11
				// remove members, 12 user info. The basic-callback commands share RequestTimeout,
				// while sends and create-group need their own handling.
				switch (cmd) {
				case 1:
				case 2:
				case 9:
				case 10:
				case 11:
				case 12:
					Task.call(new RequestTimeout(this, request), executor);
					break;
				case 3:
					SendSingleMessageRequest sendSingleMsgRequest = (SendSingleMessageRequest) request;
					// The Message is rebuilt from the request's target and content. That lets the
					// conversation mark it send_fail and lets handleMessageSendResult report it by
					// target id and message id with the code 871201.
					final Message sendMsg = MessageConverter.toMessage(sendSingleMsgRequest.getTarget(), sendSingleMsgRequest.getMsgContent(),MessageDirect.send, -1);
					if (sendMsg != null) {
						InternalConversation singleConversation = ConversationStorage
								.queryConversation(ConversationType.single, sendMsg.getTargetID());
						if (singleConversation != null) {
							singleConversation.updateMessageStatus(sendMsg, MessageStatus.send_fail);
						} else {
							Logger.warnTrace();
						}
						CommonUtils.handleMessageSendResult(sendMsg.getTargetID(), sendMsg.getId(), 871201,
								"request timeout");
					} else {
						// Returning here skips the pendingRequests removal at the end of the
						// timeout branch.
						return;
					}
					break;
				case 4:
					SendGroupMessageRequest sendGroupMsgRequest = (SendGroupMessageRequest) request;
					Message sendMsg2 = MessageConverter.toMessage(sendGroupMsgRequest.getTarget(), sendGroupMsgRequest.getMsgContent(),
							MessageDirect.send, -1);
					if (sendMsg2 != null) {
						InternalConversation groupConversation = ConversationStorage
								.queryConversation(ConversationType.group, sendMsg2.getTargetID());
						if (groupConversation != null) {
							groupConversation.updateMessageStatus(sendMsg2, MessageStatus.send_fail);
						} else {
							Logger.warnTrace();
						}
						CommonUtils.handleMessageSendResult(sendMsg2.getTargetID(), sendMsg2.getId(), 871201,"request timeout");
					} else {
						return;
					}
					break;
				case 8:
					// Create-group callbacks expect a group id, so the timeout goes through
					// CreateGroupTimeout rather than RequestTimeout.
					Task.call(new CreateGroupTimeout(this, request), executor);
					break;
				default:
					break;

				}

				// The rid is removed right after scheduling, and the Callables keep their own
				// request reference. A late real response with this rid then finds no request and
				// is dropped by the request == null check below.
				RequestProcessor.pendingRequests.remove(rid);
			} else {
				// A non-empty push_to_im_data extra marks an intent that carries push login times
				// instead of an IM response. It is stored and nothing else is done.
				String pushToIMData = intent.getStringExtra("push_to_im_data");
				if (!StringUtils.isEmpty(pushToIMData)){
					Logger.debugTrace();
					LoginTimeInfo loginTimeInfo = JsonUtils.fromJson(pushToIMData,
							new TypeToken<LoginTimeInfo>(){});
					
					// Both times must be non-zero; a JSON field that is absent leaves its long at
					// 0, so partial data is ignored and the stored times are kept.
					if (0L != loginTimeInfo.loginLocalTime && 0L != loginTimeInfo.loginServerTime){
						IMConfigs.setPushLoginLocalTime(loginTimeInfo.loginLocalTime);
						IMConfigs.setPushLoginServerTime(loginTimeInfo.loginServerTime);
					}
					
					return;
				}
				
				final byte[] data = intent.getByteArrayExtra("im_response");

				Logger.debugTrace();
				// A non-zero parse code stops processing; otherwise the result is treated as an
				// ImResponse.
				JPushResponse jpushResponse = ResponseParser.parse(data);
				Logger.debugTrace();
				if (jpushResponse.code != 0) {
					Logger.debugTrace();
					return;
				}
				long rid = jpushResponse.getHead().getRid();
				ImProtocol imProtocol = ((ImResponse) jpushResponse)
						.getImProtocol();
				Logger.debugTrace();
				final int cmd = imProtocol.getCommand();
				Logger.debugTrace();
				// The request is looked up before the command checks. Commands 13 and 14 are
				// server pushes that have no pending request.
				final ImRequest request = RequestProcessor.pendingRequests.get(rid);
				Logger.debugTrace();
				// Command 14 is a pushed chat message; it is handled only when the preconditions
				// hold, then processing stops.
				if (cmd == 14 && CommonUtils.checkPreconditions("OnReceiveBroadcast")) {
					Task.a(new MessageReceived(imProtocol, context));
					return;
				}

				if (cmd == 13 && CommonUtils.checkPreconditions("OnReceiveBroadcast")) {
					IMProtos.EventNotification notification = (IMProtos.EventNotification) imProtocol
							.getEntity();
					// Events whose sender uid equals the current user's id are ignored here.
					if (notification.getFromUid() == IMConfigs.getUserId()) {
						Logger.debugTrace();
					} else {
						Logger.debug(TAG, " eventID = " + notification.getEventId());
						// The event id is boxed to Long for the lookup, so equal values match.
						// Example: eventId 42 arriving twice is processed once and the second copy
						// is logged and dropped. The id is recorded before GroupEventReceived
						// runs, so it counts as seen even if processing later throws.
						if (receivedEventIds.contains(notification.getEventId())) {
							Logger.info(TAG, 
									"received a duplicate eventID from server , abort it!eventID = "
											+ notification.getEventId());
							return;
						} else {
							receivedEventIds.add(notification.getEventId());
						}
						Task.a(new GroupEventReceived(notification));
					}
					return;
				}

				// Reached for 13 or 14 only when the preconditions failed, since both passing
				// cases returned above.
				if ((cmd == 14 || cmd == 13)
						&& !CommonUtils.checkPreconditions("OnReceiveBroadcast")) {
					Logger.debugTrace();
					return;
				}

				// Every other command needs its pending request; unknown or already-removed rids
				// are dropped.
				if (request == null && cmd != 14
						&& cmd != 13) {
					Logger.debugTrace();
					return;
				}
				Executor executor;
				if (request != null && request.getCallback() != null) {
					executor = request.getCallback().isRunInUIThread() ? Task.UI_THREAD_EXECUTOR : Task.BACKGROUND_EXECUTOR;
				} else {
					executor = Task.UI_THREAD_EXECUTOR;
				}
				switch (cmd) {
				case 1:
					final LoginRequest loginRequest = (LoginRequest) request;
					Logger.debugTrace();
					// LoginResult stores the user id and name before CompletionTask reports the
					// code. A callback that sees success can therefore already read the new user
					// from IMConfigs.
					Task.a(new LoginResult(imProtocol, loginRequest))
							.a(new CompletionTask(rid, loginRequest.getCallback(), imProtocol
							.getResponse().getCode(), imProtocol.getResponse().getMessage().toStringUtf8()),executor);
					break;
				case 2:
					// Logout has no callback, so LogoutResult is scheduled alone.
					Task.a(new LogoutResult(imProtocol));
					break;
				case 3: {
					Logger.debugTrace();
					IMProtos.SingleMsgResponse singleMsgResp = (IMProtos.SingleMsgResponse) imProtocol
							.getEntity();
					IMProtos.MsgContent content = singleMsgResp.getContent();
					Logger.debugTrace();
					// Status update, result reporting and rid removal for a single send all happen
					// inside handleSendResponse.
					handleSendResponse(rid, ConversationType.single, request, imProtocol);
					break;
				}
				case 4: {
					IMProtos.GroupMsgResponse groupMsgResp = (IMProtos.GroupMsgResponse) imProtocol
							.getEntity();
					IMProtos.MsgContent content = groupMsgResp.getContent();
					Logger.debugTrace(); 
					handleSendResponse(rid, ConversationType.group, request, imProtocol);
					
					break;
				}
				case 8:
					final CreateGroupRequest createGroupRequest = (CreateGroupRequest) request;
					// SaveCreatedGroup's return value (new group id, or 0 on failure) becomes the
					// task result that CreateGroupResult hands to the callback.
					Task.a(new SaveCreatedGroup(imProtocol, createGroupRequest))
							.a(new CreateGroupResult(rid, imProtocol), executor);
					break;
				case 9:
					final ModifyGroupRequest modifyGroupRequest = (ModifyGroupRequest) request;
					// ModifyGroupResult only logs; the response code and message reach the caller
					// through CompletionTask.
					Task.a(new ModifyGroupResult(imProtocol, modifyGroupRequest)).a(new CompletionTask(rid,
							modifyGroupRequest.getCallback(), imProtocol.getResponse().getCode(),
							imProtocol.getResponse().getMessage().toStringUtf8())
					,executor);
					break;
				case 10:
					final AddGroupMembersRequest addMembersRequest = (AddGroupMembersRequest) request;
					Task.a(new AddMembersResult(imProtocol, addMembersRequest)).a(new CompletionTask(rid,
							addMembersRequest.getCallback(), imProtocol.getResponse().getCode(),
							imProtocol.getResponse().getMessage().toStringUtf8())
					,executor);
					break;
				case 11:
					final RemoveGroupMembersRequest removeMembersRequest = (RemoveGroupMembersRequest) request;
					Task.a(new RemoveMembersResult(imProtocol, removeMembersRequest)).a(new CompletionTask(rid,
							removeMembersRequest.getCallback(), imProtocol.getResponse().getCode(),
							imProtocol.getResponse().getMessage().toStringUtf8())
					,executor);
					break;
				case 12:
					final GetUserInfoRequest userInfoRequest = (GetUserInfoRequest) request;
					Task.a(new UserInfoResult(imProtocol, userInfoRequest)).a(new CompletionTask(rid,
							userInfoRequest.getCallback(), imProtocol.getResponse().getCode(),
							imProtocol.getResponse().getMessage().toStringUtf8()),executor);
					break;

				default:
					break;

				}
			}
		} else if (action.equals("cn.jpush.im.android.action.NOTIFICATION_CLICK_PROXY")) {			
			// Notification clicks come through this proxy action and are handled in
			// NotificationClick.
			Task.a(new NotificationClick(this, intent, context));
		}

	}
	
	/**
	 * Runs in two steps. The Callable rebuilds the sent Message from the request and sets
	 * send_success when the response code is 0, send_fail otherwise. The continuation reports the
	 * code and message through handleMessageSendResult and then drops the rid. Parameters are read
	 * from inside the anonymous classes, so they must not be reassigned.
	 */
	private static void handleSendResponse(long rid, ConversationType conversationType, ImRequest request, ImProtocol imProtocol){
		Task.a(new Callable<Message>() {
			
			@Override
			public Message call() throws Exception {
				Message sendMsg;
				
				switch (conversationType) {
				case single:
					SendSingleMessageRequest sendSingleMsgRequest = (SendSingleMessageRequest) request;
					sendMsg = MessageConverter.toMessage(
							sendSingleMsgRequest.getTarget(), sendSingleMsgRequest.getMsgContent(),
							MessageDirect.send, -1);
					break;
				case group:
					SendGroupMessageRequest sendGroupMsgRequest = (SendGroupMessageRequest) request;
					sendMsg = MessageConverter.toMessage(
							sendGroupMsgRequest.getTarget(), sendGroupMsgRequest.getMsgContent(),
							MessageDirect.send, -1);
					break;
				default:
					sendMsg = null;
					break;
				}
				
				// A message that cannot be rebuilt ends the first step with null; the continuation
				// then only logs, and the rid stays pending.
				if (sendMsg == null) {
					return null;
				}
				
				// The conversation is found by the rebuilt message's own target type and id, so
				// the same code serves single and group sends.
				InternalConversation singleConversation = ConversationStorage
						.queryConversation(sendMsg.getTargetType(), sendMsg.getTargetID());
				if (imProtocol.getResponse().getCode() == 0) {
					if (singleConversation != null && sendMsg != null) {
						singleConversation.updateMessageStatus(sendMsg, MessageStatus.send_success);
					}
				} else {
					if (singleConversation != null) {
						singleConversation.updateMessageStatus(sendMsg, MessageStatus.send_fail);
					}
					Logger.debugTrace();
				}
				return sendMsg;
			}
		}).a(new Continuation<Message, Void>() {
			@Override
			public Void then(Task<Message> task) throws Exception {
				if (task.getResult() == null) {
					Logger.warnTrace();
					return null;
				}
				
				CommonUtils.handleMessageSendResult(task.getResult().getTargetID(),task.getResult().getId(), imProtocol.getResponse().getCode(),
						imProtocol.getResponse().getMessage().toStringUtf8());
				// The rid is removed only after the result has been reported.
				RequestProcessor.pendingRequests.remove(rid);
				return null;
			}
		});
	}

	/**
	 * Gson fills these fields from the push_to_im_data JSON by their serialized names; any field
	 * missing from the JSON stays 0.
	 */
	final class LoginTimeInfo{
		@SerializedName("push_login_local_time")
		public long loginLocalTime;
		
		@SerializedName("push_login_server_time")
		public long loginServerTime;
	}
	
	private static final class DownloadCallback extends
			DownloadCompletionCallback {
		private Context context;
		private Message message;

		public DownloadCallback(Context applicationContext, Message message) {
			super(false);
			this.context = applicationContext;
			this.message = message;
		}

		@Override
		public void onComplete(int status, String desc, File file) {
			String targetID = message.getTargetID();
			InternalConversation conv = ConversationStorage
					.queryConversation(message.getTargetType(), targetID);
			if (conv == null) {
				Logger.warnTrace();
				return;
			}
			// Status 0 marks the media as received; any other status marks receive_fail.
			if (status == 0) {
				conv.updateMessageStatus(message, MessageStatus.receive_success);
			} else {
				conv.updateMessageStatus(message, MessageStatus.receive_fail);
			}
			// The message is announced whether or not the download succeeded, so subscribers see
			// receive_fail messages too.
			handleReceivedMessage(context, conv, message);
		}


	}

	/**
	 * Ends a command's chain. It ignores the previous task's result and reports the response code
	 * and description captured when the chain was built.
	 */
	private static final class CompletionTask implements Continuation<Void, Void> {

		private long requestId;

		private BasicCallback callback;

		private int code;

		private String description;

		public CompletionTask(long requestId, BasicCallback callback, int code,
				String description) {
			this.requestId = requestId;
			this.callback = callback;
			this.code = code;
			this.description = description;
		}

		@Override
		public Void then(Task<Void> arg0) throws Exception {
			return invokeCallback();
		}

		private Void invokeCallback() throws Exception {
			// A callback that throws is caught and printed, so the rid below is still removed; a
			// null callback is skipped.
			try {
				if (callback != null) {
					CommonUtils.invokeCallback(callback, code, description,
							CommonUtils.CallbackType.basic);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			RequestProcessor.pendingRequests.remove(requestId);
			return null;
		}

	}

	//处理退群成员
	synchronized static void processGroupMemberExit(long groupId,List<String> userNames, int interval) {

		// All three processGroupMember* methods are static synchronized and share the class lock,
		// so their read-modify-write of the stored member list cannot interleave. interval is in
		// seconds and is multiplied by 1000L into milliseconds for the event message timestamp;
		// e.g. 100 becomes 100000. The long multiplication avoids int overflow.
		String myUserName = IMConfigs.getUserName();
		
		InternalConversation groupConv = ConversationStorage
				.queryConversation(ConversationType.group,
						String.valueOf(groupId));
		
		// If the current user is among the leavers, the whole stored member list is cleared and
		// the event is flagged true. Otherwise only the leavers are removed and the flag is false.
		// An empty user name always takes the second path.
		if (!TextUtils.isEmpty(myUserName) && userNames.contains(myUserName)) {		
			
			ContentValues values = new ContentValues();
			values.put("group_members", "");
			// The event message is created and posted only when the storage update succeeds.
			if (GroupStorage.update(groupId, values)) {
				if (groupConv != null) {
					InternalEventNotificationContent notification = new InternalEventNotificationContent(EventNotificationContent.EventNotificationType.group_member_exit, userNames, true);
					Message im = groupConv.createEventMessage(notification, "","系统消息");						
					groupConv.updateMessageTimestamp(im, interval * 1000L);
					MessageEvent ime = new MessageEvent(im);
					EventBus.getDefault().post(ime);
				} else {
					Logger.error(TAG,"[processExitGroupMessage] conversation is null , failed to send event message!");
				}
			}
		
		} else {
			// A null member list (no stored group) means nothing is written and no event is
			// posted.
			List<String> groupMembers = GroupStorage.queryMembers(groupId);
			if (groupMembers != null) {
				// removeAll drops every occurrence of each listed name.
				groupMembers.removeAll(userNames);
				ContentValues values = new ContentValues();
				values.put("group_members",
						JsonUtils.toJson(groupMembers));
				if (GroupStorage.update(groupId, values)) {
					if (groupConv != null) {
						InternalEventNotificationContent notification = new InternalEventNotificationContent(EventNotificationContent.EventNotificationType.group_member_exit, userNames, false);
						Message im = groupConv.createEventMessage(notification, "","系统消息");						
						groupConv.updateMessageTimestamp(im, interval * 1000L);
						MessageEvent ime = new MessageEvent(im);
						EventBus.getDefault().post(ime);
					} else {
						Logger.error(TAG,
								"[processExitGroupMessage] conversation is null , failed to send event message!");
					}
				}
			}
		}
		
	}

	//处理加群成员
	synchronized static void processGroupMemberAdd(long groupId, List<String> userNames, int interval) {

		String myUserName = IMConfigs.getUserName();
		// When the current user is among those added, the member list is also refetched by
		// GetGroupMembersTask. The local merge below still runs as well.
		if (myUserName != null && userNames.contains(myUserName)) {
			Logger.debugTrace();				
			new GetGroupMembersTask(groupId, null, false)
					.execute();
			
		}
		
		List<String> groupMembers = GroupStorage.queryMembers(groupId);
		if (groupMembers != null) {
            // Adding and then copying into a HashSet removes duplicates. Example: stored [a, b]
            // plus added [b, c] is saved as the set {a, b, c}, in HashSet order rather than
            // insertion order.
            groupMembers.addAll(userNames);
            Set<String> set = new HashSet<String>();
            set.addAll(groupMembers);

            ContentValues values = new ContentValues();
            values.put("group_members", JsonUtils.toJson(set));
            if (GroupStorage.update(groupId, values)) {
            	// The conversation is looked up only after the storage update succeeded.
            	InternalConversation groupConv = ConversationStorage
						.queryConversation(ConversationType.group,
								String.valueOf(groupId));	
            	
				if (groupConv != null) {
					InternalEventNotificationContent notification = new InternalEventNotificationContent(EventNotificationContent.EventNotificationType.group_member_added, userNames);
					Message im = groupConv.createEventMessage(notification, "","系统消息");						
					groupConv.updateMessageTimestamp(im, interval * 1000L);
					MessageEvent ime = new MessageEvent(im);
					EventBus.getDefault().post(ime);
				} else {
					Logger.error(TAG,"[processAddMembersMessage] conversation is null , failed to send event message!");
				}
            }
		}

	}
	
	//处理踢出群成员
	synchronized static void processGroupMemberRemoval(long groupId, List<String> userNames, int interval) {
		
		// Unlike an exit, a removal that includes the current user just removes the names; the
		// list is not cleared.
		List<String> groupMembers = GroupStorage.queryMembers(groupId);
		if (groupMembers != null) {
			groupMembers.removeAll(userNames);
			ContentValues values = new ContentValues();
			values.put("group_members", JsonUtils.toJson(groupMembers));
			if (GroupStorage.update(groupId, values)) {
				InternalConversation groupConv = ConversationStorage
						.queryConversation(ConversationType.group,String.valueOf(groupId));
				if (groupConv != null) {
					InternalEventNotificationContent notification = new InternalEventNotificationContent(EventNotificationContent.EventNotificationType.group_member_removed, userNames);
					cn.jpush.im.android.api.model.Message im = groupConv.createEventMessage(notification, "","系统消息");						
					groupConv.updateMessageTimestamp(im, interval * 1000L);
					MessageEvent ime = new MessageEvent(im);
					EventBus.getDefault().post(ime);
				} else {
					Logger.error(TAG,
							"[processDeleteMembersMessage] conversation is null , failed to send event message!");
				}
				
			}
		}
	}

	// 建群 (cmd 8) 结果: 把 SaveCreatedGroup 得到的群 id 交给调用方的 CreateGroupCallback
	static final class CreateGroupResult implements Continuation {
		final long rid;
		final ImProtocol imProtocol;

		CreateGroupResult(long rid, ImProtocol imProtocol) {
			this.rid = rid;
			this.imProtocol = imProtocol;
		}

		/**
		 * The request is fetched from pendingRequests when this continuation runs. If a timeout
		 * already removed the rid, no callback is invoked.
		 */
		@Override
		public final Object then(Task task) throws Exception {
			ImRequest request = RequestProcessor.pendingRequests.get(this.rid);
			if (request != null && request.getCallback() != null) {
				// A null result is passed on as 0, the same value SaveCreatedGroup returns for a
				// failed response.
				Long groupId = (Long) task.getResult();
				CommonUtils.invokeCallback(request.getCallback(), this.imProtocol.getResponse().getCode(),
						this.imProtocol.getResponse().getMessage().toStringUtf8(), CommonUtils.CallbackType.createGroup,
						groupId == null ? Long.valueOf(0L) : groupId);
			}
			RequestProcessor.pendingRequests.remove(this.rid);
			return null;
		}
	}

	// 建群 (cmd 8) 成功: 保存新群 (自己是群主), 返回群 id; 失败返回 0
	static final class SaveCreatedGroup implements Callable {
		final ImProtocol imProtocol;
		final CreateGroupRequest request;

		SaveCreatedGroup(ImProtocol imProtocol, CreateGroupRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			// On a failed response nothing is stored and 0 is returned as the group id.
			if (this.imProtocol.getResponse().getCode() != 0) {
				return Long.valueOf(0L);
			}
			long groupId = ((IMProtos.CreateGroup) this.imProtocol.getEntity()).getGid();
			// The new group is stored with the current user name from IMConfigs.
			GroupStorage.insertGroup(groupId, IMConfigs.getUserName());
			return Long.valueOf(groupId);
		}
	}

	// 修改群信息 (cmd 9) 的结果: 本地无群资料/用户资料可更新, 只记录; 回调由其后的 CompletionTask 调用
	static final class ModifyGroupResult implements Callable {
		final ImProtocol imProtocol;
		final ModifyGroupRequest request;

		ModifyGroupResult(ImProtocol imProtocol, ModifyGroupRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			Logger.debug(IMReceiver.TAG, "cmd " + this.imProtocol.getCommand() + " response code = "
					+ this.imProtocol.getResponse().getCode());
			return null;
		}
	}

	// 添加群成员 (cmd 10) 成功: 更新本地群成员并发群事件消息 (自己发起的群事件不会再由服务器推送); 回调由其后的 CompletionTask 调用
	static final class AddMembersResult implements Callable {
		final ImProtocol imProtocol;
		final AddGroupMembersRequest request;

		AddMembersResult(ImProtocol imProtocol, AddGroupMembersRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			if (this.imProtocol.getResponse().getCode() == 0) {
				// The interval is the current time in whole seconds; processGroupMemberAdd
				// multiplies it back into milliseconds. Example: 5000123 ms becomes 5000 s, then a
				// timestamp of 5000000 ms, losing the sub-second part.
				IMReceiver.processGroupMemberAdd(this.request.getGroupId(), this.request.getUserNames(),
						(int) (System.currentTimeMillis() / 1000L));
			}
			return null;
		}
	}

	// 移除群成员 (cmd 11) 成功: 更新本地群成员并发群事件消息 (自己发起的群事件不会再由服务器推送); 回调由其后的 CompletionTask 调用
	static final class RemoveMembersResult implements Callable {
		final ImProtocol imProtocol;
		final RemoveGroupMembersRequest request;

		RemoveMembersResult(ImProtocol imProtocol, RemoveGroupMembersRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			if (this.imProtocol.getResponse().getCode() == 0) {
				// The same seconds-based timestamp is used as for added members.
				IMReceiver.processGroupMemberRemoval(this.request.getGroupId(), this.request.getUserNames(),
						(int) (System.currentTimeMillis() / 1000L));
			}
			return null;
		}
	}

	// 取用户信息 (cmd 12) 的结果: 本地无群资料/用户资料可更新, 只记录; 回调由其后的 CompletionTask 调用
	static final class UserInfoResult implements Callable {
		final ImProtocol imProtocol;
		final GetUserInfoRequest request;

		UserInfoResult(ImProtocol imProtocol, GetUserInfoRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			Logger.debug(IMReceiver.TAG, "cmd " + this.imProtocol.getCommand() + " response code = "
					+ this.imProtocol.getResponse().getCode());
			return null;
		}
	}

	static final class NotificationClick implements Callable {
		final IMReceiver receiver;
		final Intent intent;
		final Context context;

		NotificationClick(IMReceiver receiver, Intent intent, Context context) {
			this.receiver = receiver;
			this.intent = intent;
			this.context = context;
		}

		@Override
		public final Object call() throws Exception {
			String targetId = this.intent.getStringExtra("target_id");
			String convType = this.intent.getStringExtra("conv_type");
			// msg_id defaults to -1 when the extra is absent; that value is then passed to
			// getMessage.
			int msgId = this.intent.getIntExtra("msg_id", -1);
			InternalConversation conversation = ConversationStorage.queryConversation(ConversationType.valueOf(convType), targetId);
			if (conversation != null) {
				// Unread count is reset whichever way the click is then routed.
				conversation.resetUnreadCount();
				// With a NotificationClickEvent subscriber the event carries the clicked message;
				// without one, the app's default launch intent from the package manager is
				// started.
				if (EventBus.getDefault().hasSubscriberForEvent(NotificationClickEvent.class)) {
					NotificationClickEvent event = new NotificationClickEvent(conversation.getMessage(msgId));
					EventBus.getDefault().post(event);
				} else {
					Logger.info(IMReceiver.TAG, "cannot find subscriber for NotificationClickEvent,try start default launch intent!");
					Intent launchIntent = this.context.getPackageManager().getLaunchIntentForPackage(this.context.getPackageName());
					IMReceiver.startLaunchIntent(this.context, launchIntent);
				}
			} else {
				Logger.warnTrace();
			}

			return null;
		}
	}

	static final class RequestTimeout implements Callable {
		final IMReceiver receiver;
		final ImRequest request;

		RequestTimeout(IMReceiver receiver, ImRequest request) {
			this.receiver = receiver;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			// The caller gets code 871201 with "request timeout"; a request without a callback is
			// silently finished.
			if(this.request.getCallback() != null) {
				CommonUtils.invokeCallback(this.request.getCallback(), 871201, "request timeout", CommonUtils.CallbackType.basic);
			}

			return null;
		}
	}

	static final class CreateGroupTimeout implements Callable {
		final IMReceiver receiver;
		final ImRequest request;

		CreateGroupTimeout(IMReceiver receiver, ImRequest request) {
			this.receiver = receiver;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			// The callback is cast to CreateGroupCallback and receives group id 0, the same id a
			// failed create yields.
			CreateGroupCallback callback = (CreateGroupCallback)this.request.getCallback();
			if(callback != null) {
				CommonUtils.invokeCallback(callback, 871201, "request timeout", CommonUtils.CallbackType.createGroup, Long.valueOf(0L));
			}

			return null;
		}
	}

	// 群事件 (cmd 13): 9 退群, 10 加成员, 11 移除成员
	static final class GroupEventReceived implements Callable {
		final IMProtos.EventNotification notification;

		GroupEventReceived(IMProtos.EventNotification notification) {
			this.notification = notification;
		}

		@Override
		public final Object call() throws Exception {
			long groupId = this.notification.getGid();
			// The event's ctime is passed as the interval, in seconds.
			int time = this.notification.getCtime();
			switch (this.notification.getEventType()) {
			case 9:
				IMReceiver.processGroupMemberExit(groupId, this.notification.getToUsernameList(), time);
				break;
			case 10:
				IMReceiver.processGroupMemberAdd(groupId, this.notification.getToUsernameList(), time);
				break;
			case 11:
				IMReceiver.processGroupMemberRemoval(groupId, this.notification.getToUsernameList(), time);
				break;
			default:
				break;
			}
			return null;
		}
	}

	// 收到消息 (cmd 14): 存入会话 (单聊以发送方为对象), 图片/语音先下载, 再通知
	static final class MessageReceived implements Callable {
		final ImProtocol imProtocol;
		final Context context;

		MessageReceived(ImProtocol imProtocol, Context context) {
			this.imProtocol = imProtocol;
			this.context = context;
		}

		@Override
		public final Object call() throws Exception {
			// The target type from the content decides the conversation type and which id keys the
			// conversation.
			IMProtos.MsgContent content = ((IMProtos.ChatMsg) this.imProtocol.getEntity()).getContent();
			ConversationType type = ConversationType.valueOf(content.getTargetType());
			String target = type == ConversationType.single ? content.getFromId() : content.getTargetId();
			InternalMessage message = (InternalMessage) MessageConverter.toMessage(target, content, MessageDirect.receive, -1);
			// Content that cannot be converted is dropped before any conversation is created.
			if (message == null) {
				return null;
			}
			// The message is stored before any download, so it exists in the conversation even
			// while media is still loading; its event is deferred to DownloadCallback.
			InternalConversation conversation = ConversationStorage.insertConversation(type, target);
			conversation.addMessage(message);
			if (message.getContentType() == ContentType.image || message.getContentType() == ContentType.voice) {
				IMReceiver.downloadMediaFile(this.context, message);
			} else {
				// Non-media messages are marked receive_success immediately and announced at once.
				message.setStatus(MessageStatus.receive_success);
				IMReceiver.handleReceivedMessage(this.context, conversation, message);
			}
			return null;
		}
	}

	// 登录 (cmd 1) 成功: 记下当前用户; 回调由其后的 CompletionTask 调用
	static final class LoginResult implements Callable {
		final ImProtocol imProtocol;
		final LoginRequest request;

		LoginResult(ImProtocol imProtocol, LoginRequest request) {
			this.imProtocol = imProtocol;
			this.request = request;
		}

		@Override
		public final Object call() throws Exception {
			// Only a successful login records the user: the uid from the response and the user
			// name from the request.
			if (this.imProtocol.getResponse().getCode() == 0) {
				IMConfigs.setUserId(this.imProtocol.getUid());
				IMConfigs.setUserName(this.request.getUserName());
			}
			return null;
		}
	}

	// 收到的消息已存好: 发 MessageEvent, 显示通知
	static final class MessageStored implements Callable {
		final InternalConversation conversation;
		final Message message;
		final Context context;

		MessageStored(InternalConversation conversation, Message message, Context context) {
			this.conversation = conversation;
			this.message = message;
			this.context = context;
		}

		@Override
		public final Object call() throws Exception {
			// The MessageEvent is posted before the notification is considered.
			IMReceiver.postMessageEvent(this.message);
			IMReceiver.showNotification(this.context, this.message);
			return null;
		}
	}

	// 登出 (cmd 2, 无回调): 清除当前用户
	static final class LogoutResult implements Callable {
		final ImProtocol imProtocol;

		LogoutResult(ImProtocol imProtocol) {
			this.imProtocol = imProtocol;
		}

		@Override
		public final Object call() throws Exception {
			// On success the user id becomes 0 and the name null. Both count as "no current user"
			// in the self checks of processGroupMemberExit and processGroupMemberAdd.
			if (this.imProtocol.getResponse().getCode() == 0) {
				IMConfigs.setUserId(0L);
				IMConfigs.setUserName(null);
			}
			return null;
		}
	}
}
