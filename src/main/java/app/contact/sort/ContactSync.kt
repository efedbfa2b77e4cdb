/*
 * Connects the phone's address book, a local contacts database and a Flutter method channel.
 * Requests arrive in dispatchOperation as an integer code. Reads run on a background or serial
 * thread, query contactDao, wrap the rows in a ContactJsonEntity tagged with a reply code and post
 * the Gson JSON on the "operateContacts" channel method. syncSystemContacts reads the system Phone
 * table, groups numbers per contact, adds pinyin fields and publishes a sorted list, while
 * saveContacts replaces the whole local table with a list it is given. insertContact,
 * addPhoneNumbers and updateContact write to the system ContactsContract provider instead of the
 * local database.
 */
package app.contact.sort

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract
import android.util.LongSparseArray
import app.flutter.channel.CommonMethodChannelManager
import app.util.GsonUtil
import app.util.HandlerUtil
import app.util.StringUtils
import app.util.ThreadUtils
import androidx.core.content.ContextCompat
import com.github.promeg.pinyinhelper.Pinyin
import com.zenvivo.tellus.db.AppDataBase
import com.zenvivo.tellus.entity.ContactEntity
import com.zenvivo.tellus.entity.ContactJsonEntity
import com.zenvivo.tellus.module.contact.dto.ContactTempInfo
import io.flutter.plugin.common.MethodChannel
import java.util.Locale

/**
 * The object keeps no fields of its own. saveContacts, loadLocalContacts and syncSystemContacts
 * share runOnSerialThread, while the lookups by keyword, name and phone use runOnBackgroundThread.
 */
object ContactSync {

    /**
     * For each character, appends the first letter of its Pinyin.toPinyin. Null or
     * empty input gives "".
     */
    fun toPinyinInitials(name: String?): String {
        if (name.isNullOrEmpty()) {
            return ""
        }
        // The result is built by concatenation, one letter per input character, so a two-character
        // name gives a two-letter string.
        var result = ""
        for (element in name) {
            val pinyin = Pinyin.toPinyin(element)
            result += pinyin.first()
        }

        return result
    }

    /**
     * Replies with code 7 unless an exception is thrown. A match carries the keyword back with the
     * rows. No match, a missing database or a blank keyword each send an empty list with an empty
     * keyword.
     */
    private fun searchContacts(context: Context, keyWords: String?) {
        ThreadUtils.runOnBackgroundThread {
            try {
                val db = AppDataBase.Companion.getDatabase(context)
                // The blank test trims, but searchByKeyword receives the untrimmed keyword, so "
                // li " is searched with its spaces.
                if (db != null && keyWords != null && keyWords.trim().length > 0) {
                    val searchContacts = db.contactDao().searchByKeyword(keyWords)

                    if (searchContacts != null && searchContacts.isNotEmpty()) {
                        val sendStringEntity = ContactJsonEntity(7, searchContacts, keyWords)
                        CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                    } else {
                        val sendStringEntity = ContactJsonEntity(7, arrayListOf(), "")
                        CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                    }
                } else {
                    val sendStringEntity = ContactJsonEntity(7, arrayListOf(), "")
                    CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                }
            } catch (e: Exception) {
                // Exceptions are only printed, and no reply is posted for this request.
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns 1 only when the permission is granted, and 0 for denied or any other status.
     */
    fun checkPermission(context: Context, permission: String): Int {
        val permissionStatus = ContextCompat.checkSelfPermission(context, permission)
        if (permissionStatus == PackageManager.PERMISSION_DENIED) {
        } else if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            return 1
        }
        return 0
    }

    /**
     * Replies with code 3 and every row that findByName returns, or an empty list. With no
     * database or a null name, nothing is posted.
     */
    private fun queryContactsByName(context: Context, name: String?) {
        ThreadUtils.runOnBackgroundThread {
            try {
                val db = AppDataBase.Companion.getDatabase(context)
                if (db != null && name != null) {
                    val searchContacts = db.contactDao().findByName(name)

                    if (searchContacts != null && searchContacts.isNotEmpty()) {
                        val sendStringEntity = ContactJsonEntity(3, searchContacts)
                        CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                    } else {
                        val sendStringEntity = ContactJsonEntity(3, arrayListOf())
                        CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     *
     * @param phoneNumber 可能是多个。
     */
    private fun queryContactsByPhone(context: Context, phoneNumber: String?) {
        // Each ";"-separated number is looked up on its own and the hits are merged, so "111;222"
        // runs two searchByPhone queries. The code 6 reply is posted even when the database is
        // missing or nothing matched, and then carries an empty list.
        ThreadUtils.runOnBackgroundThread {
            try {
                val db = AppDataBase.Companion.getDatabase(context)
                val allContacts = arrayListOf<ContactEntity>()
                if (db != null) {
                    if (phoneNumber != null) {
                        val phoneNumberArray = phoneNumber.split(";")
                        if (phoneNumberArray.isNotEmpty()) {
                            val contactDao = db.contactDao()
                            val foundContacts = arrayListOf<ContactEntity>()
                            for (i in phoneNumberArray.indices) {
                                val found = contactDao.searchByPhone(phoneNumberArray[i])
                                if (found != null) {
                                    foundContacts.addAll(found)
                                }
                            }
                            //去重
                            val uniqueContactList = HashMap<String, ContactEntity>()
                            // Duplicates are keyed by name and phoneNumber joined together, so a
                            // contact found through both numbers of "111;222" appears once. The
                            // last hit for a key wins, and because the map is a HashMap, the reply
                            // order is not tied to the query order.
                            if (foundContacts.isNotEmpty()) {
                                for (entity in foundContacts) {
                                    if (entity != null) {
                                        uniqueContactList[entity.name + entity.phoneNumber] = entity
                                    }
                                }
                            }
                            if (uniqueContactList.size > 0) {
                                for (entityEntry in uniqueContactList) {
                                    allContacts.add(entityEntry.value)
                                }
                            }
                        }
                    }
                }
                val sendStringEntity = ContactJsonEntity(6, allContacts)
                CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 插入一条通讯录记录
     */
    fun insertContact(context: Context, entity: ContactEntity?) {
        // A null entity is ignored. Everything else runs on the caller's thread as several
        // separate provider inserts.
        if (entity == null) return
        // 创建一个空的ContentValues
        val values = ContentValues()
        // 向RawContacts.CONTENT_URI空值插入，
        // 先获取Android系统返回的rawContactId
        // 后面要基于此id插入值
        val resolver = context.contentResolver
        // Inserting empty values into RawContacts creates the raw contact whose id every Data row
        // below must reference. The !! throws here on a null Uri, before any name or number is
        // written.
        val rawContactUri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, values)
        val rawContactId = ContentUris.parseId(rawContactUri!!)
        // values is reused for every Data row and cleared after each insert, so columns from one
        // row, such as the name, never carry into the next.
        values.clear()
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        // 内容类型
        values.put(
            ContactsContract.Data.MIMETYPE,
            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        )
        // 联系人姓名
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, entity.name)
        // 向联系人URI添加联系人名字
        resolver.insert(ContactsContract.Data.CONTENT_URI, values)
        values.clear()
        // 获取电话号码
        val phoneNumber = entity.phoneNumber
        // 获取手机号码
        val phoneNumberArray = entity.phoneNumberArray
        // When phoneNumberArray is present, index 0 is stored as TYPE_MOBILE and every later
        // number as TYPE_OTHER, so ["111","222","333"] gives one mobile row and two other rows.
        // The single phoneNumber field is used, also as TYPE_MOBILE, only when the array is null
        // or empty.
        if (phoneNumberArray != null && phoneNumberArray.isNotEmpty()) {
            for (i in phoneNumberArray.indices) {
                if (i <= 0) {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    // 内容类型
                    values.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    // 联系人的电话号码
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumberArray[i])
                    // 电话类型
                    values.put(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
                    )
                    // 向联系人电话号码URI添加电话号码
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values)
                    values.clear()
                } else {
                    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                    // 内容类型
                    values.put(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                    )
                    // 联系人的电话号码
                    values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumberArray[i])
                    // 电话类型
                    values.put(
                        ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
                    )
                    // 向联系人电话号码URI添加电话号码
                    resolver.insert(ContactsContract.Data.CONTENT_URI, values)
                    values.clear()
                }
            }
        } else {
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
            // 内容类型
            values.put(
                ContactsContract.Data.MIMETYPE,
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )
            // 联系人的电话号码
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber)
            // 电话类型
            values.put(
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            )
            // 向联系人电话号码URI添加电话号码
            resolver.insert(ContactsContract.Data.CONTENT_URI, values)
            values.clear()
        }
    }

    /**
     * 插入多条通讯录记录
     */
    private fun insertContacts(context: Context, list: List<ContactEntity>?) {
        // Each entity goes through insertContact in turn on the calling thread. A null or empty
        // list does nothing.
        if (list == null || list.isEmpty()) return
        for (entity in list) {
            insertContact(context, entity)
        }
    }

    /**
     * 保存联系人,全新的 (删除以前联系人)
     */
    fun saveContacts(context: Context, list: List<ContactEntity>?) {
        // deleteAll runs before insertAll, so any row not in list is gone afterwards. pinyin2 is
        // filled first, so both the stored rows and the code 8 echo carry it. A null list or
        // database leaves the table untouched and posts nothing.
        ThreadUtils.runOnSerialThread {
            try {
                val db = AppDataBase.Companion.getDatabase(context)
                if (db != null && list != null) {
                    // 去除拼音中的空格
                    stripPinyinSpaces(list)
                    val contactDao = db.contactDao()
                    contactDao.deleteAll()
                    contactDao.insertAll(list)
                    val sendStringEntity = ContactJsonEntity(8, list)
                    CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 去除拼音中的空格
     */
    private fun stripPinyinSpaces(list: List<ContactEntity>?) {
        if (list == null || list.isEmpty()) return
        for (entity in list) {
            // pinyin2 is pinyin with every space removed, so "zhang san" becomes "zhangsan". A
            // null pinyin gives a null pinyin2.
            entity?.pinyin2 = entity?.pinyin?.replace(" ", "")
        }
    }

    /**
     * 是否可以读通讯录
     */
    private fun canReadContacts(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) ==
                PackageManager.PERMISSION_GRANTED
    }

    /**
     * 是否可以写通讯录
     */
    private fun canWriteContacts(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.WRITE_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 加载本地通讯录
     */
    fun loadLocalContacts(context: Context) {
        // Reads only the local database, yet returns without any reply when READ_CONTACTS is not
        // granted. The code 1 reply carries all rows or an empty list. A null database posts
        // nothing.
        if (!canReadContacts(context)) return
        ThreadUtils.runOnSerialThread {
            val db = AppDataBase.Companion.getDatabase(context)
            if (db != null) {
                val contactDao = db.contactDao()
                val allContacts = contactDao.getAll()
                if (allContacts != null && allContacts.isNotEmpty()) {
                    val sendStringEntity = ContactJsonEntity(1, allContacts)
                    CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                } else {
                    val sendStringEntity = ContactJsonEntity(1, arrayListOf())
                    CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
                }
            }
        }
    }

    /**
     * 同步系统通讯录
     */
    @SuppressLint("Range")
    fun syncSystemContacts(context: Context) {
        // Without READ_CONTACTS nothing is queried and nothing is posted.
        if (!canReadContacts(context)) return
        ThreadUtils.runOnSerialThread {
            try {
                // Keyed by CONTACT_ID. LongSparseArray keeps its keys sorted, which fixes the
                // order publishContacts walks them in.
                val tmpResult: LongSparseArray<ContactTempInfo> = LongSparseArray<ContactTempInfo>()
                val resolver = context.contentResolver
                val projection = arrayOf(
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                )

                // Each Phone row is one number of one contact, so a contact with three numbers
                // arrives as three rows sharing a CONTACT_ID. No selection or sort order is given.
                val cursor = resolver?.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    null,
                    null
                )
                // The loop stops as soon as the cursor is null, empty or used up. A null cursor
                // therefore still publishes an empty list with code 2.
                while (null != cursor && cursor.count > 0 && cursor.moveToNext()) {
                    var num = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    // Spaces are removed, so "138 0013 8000" is kept as "13800138000".
                    num = num.replace(" ", "")
                    val name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    val contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    // Rows without a display name are skipped entirely, numbers included.
                    if (StringUtils.isEmpty(name)) continue
                    // Rows sharing a CONTACT_ID are merged. The first number starts a StringBuffer
                    // and later ones are appended after ";", so "111" and then "222" become
                    // "111;222", the same separator queryContactsByPhone splits on.
                    if (tmpResult.get(contactId) != null) {
                        tmpResult.get(contactId)?.mobs?.append(";$num")
                    } else {
                        tmpResult.append(contactId, ContactTempInfo(name, StringBuffer(num)))
                    }
                }
                // The cursor is closed only after the loop, and publishContacts then runs on the
                // same thread.
                cursor?.close()
                //回写到Flutter
                publishContacts(tmpResult)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Each grouped contact becomes a ContactEntity with derived search fields, and the list is
     * posted with code 2. Nothing is written to the local database here. pinyin is the full pinyin
     * with no separator, lowercased in the default locale. shortName holds one initial per
     * character, and firstLetter comes from getFirstLetter.
     */
    private fun publishContacts(tmpResultSparseArray: LongSparseArray<ContactTempInfo>) {
        val contacts = ArrayList<ContactEntity>()
        // Walking by index visits contacts in ascending CONTACT_ID order, and the pinyin sort then
        // replaces that order.
        for (i in 0 until tmpResultSparseArray.size()) {
            val key = tmpResultSparseArray.keyAt(i)
            val contactTempInfo = tmpResultSparseArray.get(key)
            val entity = ContactEntity()
            entity.name = contactTempInfo.name
            entity.phoneNumber = contactTempInfo.mobs.toString()
            //name 转拼音
            entity.pinyin = Pinyin.toPinyin(contactTempInfo.name, "").lowercase(Locale.getDefault())
            entity.shortName = toPinyinInitials(entity.name)
            entity.firstLetter = getFirstLetter(entity.name)
            contacts.add(entity)
        }
        //需要按照pinyin进行排序
        if (contacts.size > 1) {
            // The sort is skipped for zero or one entry. Otherwise ContactPinyinComparator decides
            // the order.
            contacts.sortWith(ContactPinyinComparator())
        }
        val sendStringEntity = ContactJsonEntity(2, contacts)
        CommonMethodChannelManager.instance.postStringMethod("operateContacts", GsonUtil.toJson(sendStringEntity))
    }

    /**
     * 添加几个电话号码
     */
    private fun addPhoneNumbers(context: Context, entity: ContactEntity?) {
        // entity.contactId is written as RAW_CONTACT_ID, so callers must put a raw contact id
        // there, as updateContact does. Each number becomes its own TYPE_OTHER row, and existing
        // numbers stay in place.
        if (entity == null) return
        val phoneNumbers = entity.phoneNumberArray
        val values = ContentValues()
        val resolver = context.contentResolver
        val contactId = entity.contactId
        if (phoneNumbers != null && phoneNumbers.isNotEmpty()) {
            for (i in phoneNumbers.indices) {
                // Clearing at the top of each pass stops one row's columns from carrying into the
                // next.
                values.clear()
                values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId)
                // 内容类型
                values.put(
                    ContactsContract.Data.MIMETYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
                )
                // 联系人的电话号码
                values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumbers[i])
                // 电话类型
                values.put(
                    ContactsContract.CommonDataKinds.Phone.TYPE,
                    ContactsContract.CommonDataKinds.Phone.TYPE_OTHER
                )
                // 向联系人电话号码URI添加电话号码
                resolver.insert(ContactsContract.Data.CONTENT_URI, values)
            }
        }
    }

    /**
     * 修改联系人电话号码
     *
     * @param catchContact 待比对的联系人
     * @param newContact   拟保存的联系人
     */
    fun updateContact(context: Context, catchContact: ContactEntity?, newContact: ContactEntity?, result: MethodChannel.Result?) {
        // Returns false at once when WRITE_CONTACTS is missing or newContact is null. With no
        // catchContact, it inserts newContact on the calling thread and reports true. Otherwise
        // the search and the write run on a background thread, and true is reported afterwards.
        val canWrite = canWriteContacts(context)
        if (!canWrite) {
            result?.success(false)
            return
        }
        if (newContact == null) {
            result?.success(false)
            return
        }
        if (catchContact == null) {
            insertContact(context, newContact)
            result?.success(true)
            return
        }
        val catchName = catchContact.name
        val catchPhone = catchContact.phoneNumber
        // The cached numbers become an ordered list split on ";". It stays null when the cached
        // contact has no phoneNumber, and then no system contact can match below.
        val numbers = catchPhone?.split(";")
        ThreadUtils.runOnBackgroundThread {
          try {
              val cr = context.contentResolver
              val projection = arrayOf(
                  ContactsContract.Contacts._ID,
                  ContactsContract.Contacts.DISPLAY_NAME
              )
              val projection4RawContactId = arrayOf(ContactsContract.RawContacts._ID)
              val projection4Phone = arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER)

              // Every system contact is scanned without a filter. Names are matched in code by
              // exact equality with the cached name.
              val cursor = cr?.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null)

              val contactEntities = ArrayList<ContactEntity>()

              //1.    获取联系人
              if (cursor != null && cursor.count > 0) {
                  while (cursor.moveToNext()) {
                      val index = cursor.getColumnIndex(ContactsContract.Contacts._ID)
                      val contactId = cursor.getLong(index)
                      val indexName = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                      val name = cursor.getString(indexName)

                      if (name == catchName) {
                          //2.    获取rawContactId
                          var rawCursor = cr.query(ContactsContract.RawContacts.CONTENT_URI,projection4RawContactId,ContactsContract.RawContacts.CONTACT_ID + "=" + contactId,null,null)
                          if(rawCursor != null && rawCursor.count > 0) {
                              while (rawCursor.moveToNext()) {
                                  var columnIndex = rawCursor.getColumnIndex(ContactsContract.RawContacts._ID)
                                  var rawContactId = rawCursor.getLong(columnIndex)
                                  val contactEntity = ContactEntity()
                                  contactEntity.name = name
                                  contactEntity.contactId = rawContactId
                                  //3.    获取phone
                                  var rawPhoneCursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,projection4Phone,ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID + "=" + rawContactId,null,null)
                                  val phones = mutableListOf<String?>()
                                  if (rawPhoneCursor != null && rawPhoneCursor.count > 0) {
                                      val phoneNoIndex = rawPhoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                                      while (rawPhoneCursor.moveToNext()) {
                                          val phone = rawPhoneCursor.getString(phoneNoIndex)
                                          phones.add(phone.replace(" ", ""))
                                      }
                                      contactEntity.phoneNumberArray = phones
                                  }
                                  rawPhoneCursor?.close()
                                  contactEntities.add(contactEntity)
                              }
                          }
                          rawCursor?.close()
                      }
                  }
                  cursor.close()

                  if(contactEntities.isNotEmpty()){
                      val filter = ArrayList<ContactEntity>()
                      for (contact in contactEntities){
                          val phoneNumberArray = contact.phoneNumberArray
                          // A candidate matches only when its number list equals the cached list
                          // element by element and in the same order. Cached "111;222" matches
                          // ["111","222"] but not ["222","111"] or ["111","222","333"].
                          if(phoneNumberArray != null && phoneNumberArray.isNotEmpty() && phoneNumberArray == numbers){
                              filter.add(contact)
                          }
                      }
                      if (filter.isNotEmpty()){
                          // Only the first matching candidate is changed: newContact's phoneNumber
                          // is added to it as one extra TYPE_OTHER row, and its old numbers are
                          // kept. With no match, or no contact of that name, newContact is
                          // inserted as a new contact.
                          val finalCatchContact = filter[0]
                          val phones = mutableListOf<String?>()
                          phones.add(newContact.phoneNumber.toString())
                          finalCatchContact.phoneNumberArray = phones
                          addPhoneNumbers(context,finalCatchContact)
                      }else{
                          insertContact(context, newContact)
                      }
                  }else{
                      insertContact(context, newContact)
                  }
              }else{
                  cursor?.close()
                  insertContact(context, newContact)
              }
              // success is posted through HandlerUtil rather than called from this thread. If an
              // exception is thrown earlier, it is only printed.
              HandlerUtil.post { result?.success(true) }
          }catch (e: Exception){
              e.printStackTrace()
          }
        }
    }

    /**
     * Returns one uppercase letter or "#". Null or empty names give "#". A Chinese first character
     * gives the first letter of its pinyin, and an ASCII letter gives itself uppercased, so
     * "alice" gives "A". Anything else gives "#", as "7eleven" or "_bob" do.
     */
    private fun getFirstLetter(name: String?): String {
        if(StringUtils.isEmpty(name)) {
            return "#"
        }
        var str = "#"
        // When the first character is Chinese, the letter is the uppercased first letter of its
        // pinyin.
        if(Pinyin.isChinese(name!!.first())) {
            val lowerCase = Pinyin.toPinyin(name.first()).first().toString()
            return lowerCase.uppercase(Locale.getDefault())
        }
        // The regex must match the whole one-character substring, so only A to Z and a to z
        // qualify. Accented letters such as "É" fall through to "#".
        val pattern = Regex("[a-zA-Z]")
        val firstChar = name.substring(0, 1)
        if (pattern.matches(firstChar)) {
            str = name.substring(0, 1).first().toString().uppercase(Locale.getDefault())
        }
        return str
    }

    /**
     * Same query and code 1 payload as loadLocalContacts, but the JSON goes to resultCallback,
     * invoked on the background thread, instead of the channel. Without READ_CONTACTS or a
     * database, the callback is not invoked.
     */
    fun fetchContactsJson(context: Context, resultCallback: (String) -> Unit){
        if (!canReadContacts(context)) return
        ThreadUtils.runOnBackgroundThread {
            val db = AppDataBase.Companion.getDatabase(context)
            if (db != null) {
                val allContacts = db.contactDao().getAll()
                if (allContacts != null && allContacts.isNotEmpty()) {
                    val data = ContactJsonEntity(1, allContacts)
                    val json = GsonUtil.toJson(data)
                    resultCallback(json)
                } else {
                    val data = ContactJsonEntity(1, arrayListOf())
                    val json = GsonUtil.toJson(data)
                    resultCallback(json)
                }
            }
        }
    }

    /**
     * value carries the name for code 3, the ";"-separated numbers for 6 and the keyword for 7,
     * while data is used only by 8 and 10. Each branch that replies uses its request code as the
     * reply code, and 10 posts nothing. Codes not listed are ignored without a reply. Code 10
     * writes to the system provider on the calling thread, while the other branches hand their
     * work to another thread.
     */
    fun dispatchOperation(context: Context, operation: Int, value: String?, data: List<ContactEntity>?) {
        when (operation) {
            /**
             * 1.    查询上一次同步的通讯录列表，从本地数据库读取即可
             */
            1 -> loadLocalContacts(context)

            /**
             * 2.    同步通讯录（获取手机通讯录）
             */
            2 -> syncSystemContacts(context)

            /**
             * 3.    通过名字查询联系人
             * name
             */
            3 -> queryContactsByName(context, value)
            6 -> queryContactsByPhone(context, value)

            /**
             * 10.    插入多条通讯录记录
             * List
             */
            10 -> insertContacts(context, data)

            7 -> searchContacts(context, value)
            8 -> saveContacts(context, data)
        }
    }

}
