package app.contact.sort

import com.zenvivo.tellus.entity.ContactEntity

/**
 * Orders contacts by their pinyin, so that Chinese and Latin names sort together alphabetically.
 */
class ContactPinyinComparator : Comparator<ContactEntity> {
    override fun compare(o1: ContactEntity, o2: ContactEntity): Int {
        return o1.pinyin.compareTo(o2.pinyin)
    }
}
