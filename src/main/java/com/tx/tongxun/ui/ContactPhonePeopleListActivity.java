/*
 * Loads the phone's contacts through an asynchronous content-provider query, shows them in a
 * checkable list with letter section headers, filters that list as the user types, and sends the
 * checked numbers as one invitation on a worker thread. onCreate shows a loading dialog and starts
 * the query; onQueryComplete fills list and numberlist side by side, builds the adapter and calls
 * initList, which marks contacts already held in the local database as invited. The adapter's
 * checkbox listener keeps invitelist in step with the ticked rows, the invite button joins their
 * numbers into phoneNumber, and the worker reports back through handler. Searching swaps the
 * adapter between list and searchlist, which hold the same bean objects.
 */
package com.tx.tongxun.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tx.tongxun.R;
import com.tx.tongxun.base.BaseActivity;
import com.tx.tongxun.base.MyApplication;
import com.tx.tongxun.entity.ContactEntity;
import com.tx.tongxun.entity.PhoneContactBean;
import com.tx.tongxun.service.DatabaseService;
import com.tx.tongxun.service.InternetService;
import com.tx.tongxun.view.CircleImageView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Also serves as the click listener for the back button, the search clear icon and the invite
 * button.
 */
public class ContactPhonePeopleListActivity extends BaseActivity implements
		OnClickListener {
	private List<PhoneContactBean> list;// 联系人完整信息集合
	private List<PhoneContactBean> searchlist;// 搜索结果
	private List<PhoneContactBean> invitelist;// 勾选加入list
	private TextView invite, back_tv;
	private LinearLayout title_back_btn;
	private ListView phonecontact_lsitview;
	private ContactPhonePeopleAdapter adapter;
	private TextView title_name;
	private EditText search;
	private ProgressBar searching;
	private AsyncQueryHandler asyncQuery;
	private ContactPhonePeopleListActivity context;
	private LayoutInflater inflater;
	private Dialog dialog;
	private LinearLayout dialogLayout;
	private Handler handler;
	private DatabaseService dbHandler;
	/**
	 * Comma-joined numbers built in onClick and read by the worker in InviteContacts, which resets
	 * it to "" after a send; an empty value makes the worker do nothing.
	 */
	private String phoneNumber = "";
	private final int WHAT_EXCEPTION = 1;
	private final int WHAT_SEARCH_COMPLETE = 2;
	/**
	 * INVITEFAILED and INVITESUCCEED are posted by the invite worker and handled in handler on the
	 * main thread.
	 */
	private final int INVITEFAILED = 3;
	private final int INVITESUCCEED = 4;
	private List<ContactEntity> contactlist;// 已经加入的学生或老师集合
	private static List<ContactEntity> studentList = null;
	/**
	 * Kept parallel to list: entry i is the phone number of list.get(i), so initList can map a
	 * login name to its row.
	 */
	private List<String> numberlist;
	private InternetService internetService;
	private ImageView delete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phonepeople_list);
		context = ContactPhonePeopleListActivity.this;
		MyApplication.getInstance().addActivity(context);
		internetService = new InternetService(this);
		dbHandler = new DatabaseService(this);
		inflater = LayoutInflater.from(context);
		dialog = new AlertDialog.Builder(this).create();
		MyApplication.getInstance().addActivity(this);
		dialogLayout = (LinearLayout) inflater
				.inflate(R.layout.dialog, null);
		asyncQuery = new MyAsyncQueryHandler(getContentResolver());
		list = new ArrayList<PhoneContactBean>();
		searchlist = new ArrayList<PhoneContactBean>();
		invitelist = new ArrayList<PhoneContactBean>();
		contactlist = new ArrayList<ContactEntity>();
		numberlist = new ArrayList<String>();
		// The loading dialog opened here is dismissed in onQueryComplete, and only when the query
		// produced at least one contact.
		showDialogInit();
		initData();
		// initView runs after the query starts, but the query result is delivered later through
		// the main thread's message loop, so the views and handler exist by the time
		// onQueryComplete uses them.
		initView();
	}

	/**
	 * Only the roles "teacher" (students) and "company" (teachers) load anything; any other role
	 * or a thrown exception leaves contactlist as the empty list from onCreate, so no row is
	 * marked.
	 */
	private void initList() {
		try {
			if (getUser_2().getRoleName().equals("teacher")) {
				contactlist = dbHandler.getStudentsFromDatabase();

			} else if (getUser_2().getRoleName().equals("company")) {
				contactlist = dbHandler.getTeachersFromDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (contactlist.size() != 0) {

			for (int i = 0; i < contactlist.size(); i++) {
				if (numberlist.contains(contactlist.get(i).getLoginName())) {
					// numberlist and list are appended together in onQueryComplete, so an index
					// into numberlist is the same contact's index in list. It holds the bean's
					// number, without "+86", as a login name has it. When a number appears
					// twice, indexOf marks only the first entry.
					list.get(
							numberlist.indexOf(contactlist.get(i)
									.getLoginName())).setIsInvite(true);
				}
			}
			// Redraws so that marked rows show their status text and hide their checkbox.
			adapter.notifyDataSetChanged();
		}
	}

	private void initView() {
		title_back_btn = (LinearLayout) findViewById(R.id.title_back_btn);
		title_back_btn.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("邀请手机联系人");
		back_tv = (TextView) findViewById(R.id.back_tv);
		back_tv.setText(getLastPageTitle(this));
		delete = (ImageView) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		invite = (TextView) findViewById(R.id.title_complete_btn);
		invite.setVisibility(View.VISIBLE);
		invite.setOnClickListener(this);
		invite.setText("发邀请");
		phonecontact_lsitview = (ListView) findViewById(R.id.phonecontact_lsitview);
		searching = (ProgressBar) findViewById(R.id.searching);
		searching.setVisibility(View.GONE);
		search = (EditText) findViewById(R.id.search_editText);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit, including the clear done by the delete icon, refilters the list.
				UpdateListByKey(search.getText().toString());
			}
		});

		// Created on the main thread, so messages posted by the invite worker are handled there,
		// where views may be touched.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				searching.setVisibility(View.GONE);
				switch (msg.what) {

				case WHAT_SEARCH_COMPLETE:
					adapter.notifyDataSetChanged();
					searching.setVisibility(View.GONE);
					break;
				case INVITEFAILED:
					showMsgShort("邀请失败,请重试");
					break;
				case INVITESUCCEED:
					// Closes the shared "邀请中" progress dialog before the success dialog is shown.
					dialog.dismiss();
					showWelcomeDialog();
					break;
				}
			}
		};
	}

	/**
	 * Runs the send under the name "submitRegister", the same name showDialog's cancel listener
	 * uses to stop it. The role picks the invitation type; for a role that is neither "teacher"
	 * nor "company" nothing is sent, yet the reset and INVITESUCCEED still follow.
	 */
	private void InviteContacts() {
		try {
			doSomethingInWorkThread("submitRegister", new Runnable() {
				@Override
				public void run() {
					try {
						if (!phoneNumber.equals("")) {
							if (getUser_2().getRoleName().equals("teacher")) {
								internetService.sendInvition(phoneNumber,
										"RegistStudentMember");
							} else if (getUser_2().getRoleName().equals(
									"company")) {
								internetService.sendInvition(phoneNumber,
										"RegistTeacherMember");
							}
							dialog.dismiss();
							phoneNumber = "";
							handler.obtainMessage(INVITESUCCEED).sendToTarget();
						}
					} catch (Exception e) {
						// Any exception from the send only shows a retry message; phoneNumber is
						// left as built.
						handler.obtainMessage(INVITEFAILED).sendToTarget();
						e.printStackTrace();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reuses the single dialog and layout created in onCreate, now with cancel-outside disabled,
	 * so only the back key cancels it.
	 */
	public void showDialog() {
		dialog.setCanceledOnTouchOutside(false);// 点击Dialog外部区域不关闭Dialog
		dialog.show();
		dialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface paramAnonymousDialogInterface) {
				shutdownByName("submitRegister");
			}
		});
		// The content view is replaced after show(), because an AlertDialog installs its own
		// content when it is first shown.
		dialog.getWindow().setContentView(dialogLayout);
		TextView textView = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		textView.setText("邀请中 ...");
	}

	/**
	 * Same dialog and layout as showDialog, with loading text and no cancel listener attached yet.
	 */
	public void showDialogInit() {
		dialog.show();
		dialog.getWindow().setContentView(dialogLayout);
		TextView textView = (TextView) dialogLayout
				.findViewById(R.id.message_progress);
		textView.setText("加载中 ...");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_back_btn:
			this.finish();
			break;

		case R.id.delete:
			// Emptying the field fires afterTextChanged, which restores the full list.
			search.setText("");
			break;
		case R.id.title_complete_btn:
			// Joins the checked numbers with commas and no trailing comma, e.g. numbers "111" and
			// "222" give "111,222".
			phoneNumber = "";
			if (invitelist.size() > 0) {
				for (int i = 0; i < invitelist.size(); i++) {
					if (i == invitelist.size() - 1) {
						phoneNumber += invitelist.get(i).getPhoneNum();
					} else {
						phoneNumber += invitelist.get(i).getPhoneNum();
						phoneNumber += ",";
					}
				}
				System.out.println("联系人号码" + phoneNumber);
				// The progress dialog is shown before the worker starts, so a quick result cannot
				// dismiss it before it appears.
				showDialog();
				InviteContacts();
				// The selection is cleared, its boxes unticked. The string passed to the worker
				// is already built.
				for (PhoneContactBean b : invitelist) {
					b.setIsChecked(false);
				}
				// removeAll with the list itself empties it; the beans stay in list with their
				// checks cleared.
				invitelist.removeAll(invitelist);
				adapter.notifyDataSetChanged();
			} else {
				showMsgShort("请勾选联系人");
			}
			break;
		}
	}

	private void initData() {
		Uri uri = Phone.CONTENT_URI;
		// Column order matters: onQueryComplete reads name, number, sort key, contact id, photo id
		// and lookup key by indexes 1 to 6.
		String[] projection = { Phone._ID, Phone.DISPLAY_NAME, Phone.NUMBER,
				Phone.SORT_KEY_PRIMARY, Phone.CONTACT_ID, Phone.PHOTO_ID,
				Phone.LOOKUP_KEY };
		// From KITKAT on, index 3 holds the phonebook label rather than the sort key, so sortKey,
		// the initials and the section headers come from that label.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			projection[3] = "phonebook_label"; // Phone.PHONEBOOK_LABEL, hidden and absent from the SDK the build uses
		}
		// No selection, so all phone rows are returned, one per number, sorted by the localized
		// sort key; the result arrives in onQueryComplete.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");

	}

	/*
	 * ----------------对从联系人载入进行操作
	 */
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// An empty or null cursor adds nothing, so no adapter is built and the search method
			// keeps returning early.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst(); // 游标移动到第一项
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(1);
					String number = cursor.getString(2);
					String sortKey = cursor.getString(3);
					int contactId = cursor.getInt(4);
					Long photoId = cursor.getLong(5);
					String lookUpKey = cursor.getString(6);
					PhoneContactBean cb = new PhoneContactBean();
					cb.setDisplayName(name);
					// Spaces and hyphens are stripped and a leading "+86" dropped, e.g. "+86
					// 123-4567" becomes "1234567", matching the login names compared in initList.
					number = number.replace(" ", "").replace("-", "");
					if (number.startsWith("+86")) {
						cb.setPhoneNum(number.substring(3));
					} else {
						cb.setPhoneNum(number);
					}

					// Initials are computed from the sort-key column and stored for single-letter
					// searches.
					cb.setpinyinsuoxie(parseSortKey(sortKey));
					cb.setSortKey(sortKey);
					System.out.println("关键字" + sortKey);
					System.out.println("我名字的缩写" + parseSortKey(sortKey));
					cb.setContactId(contactId);
					cb.setPhotoId(photoId);
					cb.setLookUpKey(lookUpKey);
					list.add(cb);
					// Added right after list.add so the two lists keep the same indexes.
					numberlist.add(cb.getPhoneNum());
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			if (list.size() > 0) {
				adapter = new ContactPhonePeopleAdapter(context, list);
				phonecontact_lsitview.setAdapter(adapter);
				initList();
				dialog.dismiss();
			}
		}
	}

	/**
	 * Converts each character to its first pinyin reading in uppercase without tone; characters
	 * with no reading are kept as they are, and a character whose conversion throws is dropped.
	 */
	public static String getPinYin(String zhongwen) {
		String zhongWenPinYin = "";
		char[] chars = zhongwen.toCharArray();

		for (int i = 0; i < chars.length; i++) {
			try {
				String hanyuPinyinStringArray[] = PinyinHelper
						.toHanyuPinyinStringArray(chars[i],
								getDefaultOutputFormat());
				if (hanyuPinyinStringArray != null) {
					zhongWenPinYin += hanyuPinyinStringArray[0];
				} else {
					zhongWenPinYin += chars[i];
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}

		return zhongWenPinYin;
	}

	private static HanyuPinyinOutputFormat getDefaultOutputFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// 大写
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		// 不带声调
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// ü 输出为 u:
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}

	/**
	 * Matches runs of CJK ideographs U+4E00 to U+9FA5; parseSortKey splits on it to keep only the
	 * Latin parts of a sort key.
	 */
	String chReg = "[\\u4E00-\\u9FA5]+";

	/**
	 * 按关键字过滤联系人列表
	 * 
	 * @param key
	 *            搜索关键字
	 */
	private synchronized void UpdateListByKey(String key) {
		// 联系人尚未加载时没有适配器可刷新
		if (adapter == null) {
			return;
		}
		searching.setVisibility(View.VISIBLE);

		// Keys starting with a digit, '/' or '+' are matched as substrings of the number or the
		// name.
		if (key.matches("^([0-9]|[/+]).*")) {
			searchlist.removeAll(searchlist);
			for (PhoneContactBean s : list) {
				if (s.getPhoneNum() != null && s.getDisplayName() != null) {
					if (s.getPhoneNum().contains(key)
							|| s.getDisplayName().contains(key)) {
						if (!searchlist.contains(s)) {
							searchlist.add(s);
						}
					}

				}
			}

			adapter.setListAd(searchlist);
			adapter.notifyDataSetChanged();
			searching.setVisibility(View.GONE);

		} else if (key == null || key.trim().length() == 0) {
			if (adapter != null) {
				adapter.setListAd(list);
				adapter.notifyDataSetChanged();
				searching.setVisibility(View.GONE);
			}
		} else if (key.length() == 1) {

			searchlist.removeAll(searchlist);
			for (PhoneContactBean s : list) {
				if (s.getpinyinsuoxie().contains(key.toUpperCase())
						|| s.getDisplayName().contains(key)) {
					if (!searchlist.contains(s)) {
						searchlist.add(s);
					}
				}
			}
			adapter.setListAd(searchlist);
			adapter.notifyDataSetChanged();
			searching.setVisibility(View.GONE);
		} else {
			searchlist.removeAll(searchlist);
			for (PhoneContactBean s : list) {
				if (s.getpinyinsuoxie().contains(key.toUpperCase())
						|| s.getDisplayName().toUpperCase().contains(key.toUpperCase())
						|| s.getSortKey().replace(" ", "")
								.contains(key.toUpperCase())) {
					if (!searchlist.contains(s)) {
						searchlist.add(s);
					}
				}
			}
			adapter.setListAd(searchlist);
			adapter.notifyDataSetChanged();
			searching.setVisibility(View.GONE);
		}
	}

	/**
	 * 手机联系人列表适配器
	 */
	public class ContactPhonePeopleAdapter extends BaseAdapter {
		private Context context;
		private List<PhoneContactBean> listAd;
		private LayoutInflater inflater;

		public ContactPhonePeopleAdapter(Context context,
				List<PhoneContactBean> listAd) {
			this.context = context;
			// Holds a reference, not a copy; setListAd switches between list and searchlist.
			this.listAd = listAd;
			this.inflater = LayoutInflater.from(context);
		}

		public List<PhoneContactBean> getListAd() {
			return listAd;
		}

		public void setListAd(List<PhoneContactBean> listAd) {
			this.listAd = listAd;
		}

		@Override
		public int getCount() {
			return listAd.size();
		}

		@Override
		public Object getItem(int position) {
			return listAd.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through ViewHolder tags, so every bind resets all the row's state.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.contact_home_list_item,
						null);
				holder = new ViewHolder();
				holder.IsCheck = (CheckBox) convertView
						.findViewById(R.id.IsCheck);
				holder.comments_status = (TextView) convertView
						.findViewById(R.id.comments_status);
				holder.qcb = (CircleImageView) convertView.findViewById(R.id.qcb);
				holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The listener is attached before setChecked below, so setChecked fires this row's own
			// listener with the bean's own value; in the other order a recycled view's old
			// listener would write this state onto another position's bean.
			holder.IsCheck
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							listAd.get(position).setIsChecked(isChecked);
							// Filtered rows are the same bean objects as in list, so this finds
							// the bean in the full list; only beans found there enter or leave
							// invitelist.
							if (list.indexOf(listAd.get(position)) != -1) {
								list.get(
										list.indexOf(listAd.get(position)))
										.setIsChecked(isChecked);
								if (isChecked) {
									if (!invitelist.contains(listAd.get(position))) {
										invitelist.add(listAd.get(position));
									}
									System.out.println(position + "电话号"
											+ listAd.get(position).getPhoneNum());
								} else {
									if (invitelist.contains(listAd
											.get(position))) {
										invitelist.remove(listAd
												.get(position));
									}
								}
							}

						}
					});
			PhoneContactBean cb = listAd.get(position);

			String name = cb.getDisplayName();
			String number = cb.getPhoneNum();

			holder.name.setText(name);
			holder.number.setText(number);
			holder.IsCheck.setChecked(cb.getIsChecked());
			// Invited contacts show the status text and lose their checkbox, so they cannot be
			// selected again.
			if (cb.getIsInvite()) {
				holder.comments_status.setVisibility(View.VISIBLE);
				holder.IsCheck.setVisibility(View.GONE);
			} else {
				holder.comments_status.setVisibility(View.INVISIBLE);
				holder.IsCheck.setVisibility(View.VISIBLE);
			}
			// With a photo id, the contact's photo is read and decoded on each bind; otherwise a
			// default head image is used.
			if (cb.getPhotoId() > 0) {
				Uri uri = ContentUris
						.withAppendedId(
								ContactsContract.Contacts.CONTENT_URI,
								cb.getContactId());
				InputStream input = ContactsContract.Contacts
						.openContactPhotoInputStream(
								context.getContentResolver(), uri);
				Bitmap contactPhoto = BitmapFactory.decodeStream(input);
				holder.qcb.setImageBitmap(contactPhoto);
			} else {
				holder.qcb.setImageResource(R.drawable.register_inva_head);
			}

			// A header appears when this row's first letter differs from the previous row's; the
			// first row is compared with " ", so it always shows one, e.g. after an "A" row a "B"
			// row shows "B".
			String currentStr = getAlpha(cb.getSortKey());
			String previewStr = (position - 1) >= 0 ? getAlpha(listAd.get(
					position - 1).getSortKey()) : " ";
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else {
				holder.alpha.setVisibility(View.GONE);

			}
			return convertView;
		}

		private class ViewHolder {
			CheckBox IsCheck;
			TextView comments_status;
			TextView alpha;
			CircleImageView qcb;
			TextView name;
			TextView number;
		}

		/**
		 * 获取排序键的首字母，非字母返回#
		 */
		private String getAlpha(String str) {
			String sortStr = "";
			if (str == null) {
				return "#";
			}
			if (str.trim().length() == 0) {
				return "#";
			}

			char c = str.trim().substring(0, 1).charAt(0);
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				sortStr = (c + "").toUpperCase();
			} else {
				sortStr = "#";
			}
			return sortStr;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Example: "ZHANG 张 SAN 三" loses its spaces, splits around the Chinese runs into "ZHANG" and
	 * "SAN", and yields "ZS"; null or empty yields "".
	 */
	public String parseSortKey(String sortKey) {
		System.out.println("拼音缩写" + sortKey);
		String simpleSpell = "";

		if (sortKey != null && sortKey.length() > 0) {
			String[] enStrs = sortKey.replace(" ", "").split(chReg);
			for (String part : enStrs) {
				if (part.length() > 0) {
					simpleSpell += part.charAt(0);
				}
			}
		} else {
			return simpleSpell;
		}
		return simpleSpell;
	}

	/**
	 * 欢迎窗口
	 */
	private void showWelcomeDialog() {
		Dialog dialog = new Dialog(context, R.style.dialog);
		LinearLayout view = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_welcome, null);
		dialog.setContentView(view);
		TextView title = (TextView) view.findViewById(R.id.welcome_content);
		Button okBtn = (Button) view.findViewById(R.id.invite);
		okBtn.setVisibility(View.GONE);
		view.findViewById(R.id.img).setVisibility(View.GONE);
		try {
			// "company" gets the text about teachers; every other role, or an exception, gets the
			// parent text or leaves the default.
			if (getUser_2().getRoleName().equals("company")) {
				title.setText("已成功发送邀请！万事俱备，只等老师");

			} else {
				title.setText("已成功发送邀请！万事俱备，只等家长");
			}
		} catch (Exception e) {

		}
		try {
			// The return button appears only when the extra isFirst is "true"; a missing extra
			// throws, is caught, and the button stays hidden.
			if (getIntent().getStringExtra("isFirst").equals("true")) {
				okBtn.setText("返回主页");
				okBtn.setVisibility(View.VISIBLE);
				okBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
						// Also finishes the InvitationActivity instance, so the user goes back
						// past both screens.
						InvitationActivity.instance.finish();

					}
				});
			}
		} catch (Exception e) {

		}

		dialog.setCancelable(true);
		dialog.show();
		// 调整dialog背景大小
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		LayoutParams lp = dialog.getWindow().getAttributes();
		// The dialog is sized after show() to 80% of the display width, e.g. 1080 px gives 864 px.
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		dialog.getWindow().setAttributes(lp);
	}
}
