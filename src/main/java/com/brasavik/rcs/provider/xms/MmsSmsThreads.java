/*
 * Maps contacts to conversation thread ids and back. It checks the app's own threads cache table
 * first and the platform Telephony provider second. Helper normalizes a contact through
 * ThreadAddresses, looks it up in in-memory ConcurrentHashMaps before querying, and each
 * successful query refills those maps; the invalidate methods clear them. Threads wraps the cache
 * table's URI, column names and default projection for queries, inserts, updates and deletes.
 */
package com.brasavik.rcs.provider.xms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.brasavik.rcs.provider.threads.ThreadAddresses;
import com.brasavik.rcs.utils.PhoneUtils;
import com.brasavik.rcs.utils.StringUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import android.provider.Telephony;

public class MmsSmsThreads {
	/**
	 * Both branches contain two placeholders, so callers pass the address twice. A valid phone
	 * number matches by exact text or through the PHONE_NUMBERS_EQUAL SQL function. Otherwise the
	 * second test is "? IS NULL", which with a null address makes the clause true for every row.
	 */
	public static String getParameterizedPhoneNumberComparisionSelection(String column_name, String address) {
		return (PhoneUtils.isValidPhoneNumber(address)?("(" + column_name + " =? OR PHONE_NUMBERS_EQUAL(" + column_name + ", ?))"):("(" + column_name + "=? OR ? IS NULL)"));
	}
	
	public static class Helper {
		
		/**
		 * The plural path is filtered by address in getNativeRecipient; the singular one takes an
		 * appended recipient id in getRecipient.
		 */
		protected static final Uri NATIVE_CANONICAL_ADDRESSES_URI = Telephony.MmsSms.CONTENT_URI.buildUpon().appendPath("canonical-addresses").build();
		
		protected static final Uri NATIVE_CANONICAL_ADDRESS_URI = Telephony.MmsSms.CONTENT_URI.buildUpon().appendPath("canonical-address").build();
		
		/**
		 * Maps a normalized contact to its thread id. It is filled by both forward lookups and by
		 * the reverse lookup getThread(long).
		 */
		private static ConcurrentHashMap<String,Long> mSingleThreadsCache = new ConcurrentHashMap<String,Long>();
		
		/**
		 * Maps a raw contact to the normalized form from getValidContact; only non-empty results
		 * are stored.
		 */
		private static ConcurrentHashMap<String,String> mContactLookupCache = new ConcurrentHashMap<String,String>();
		
		/**
		 * Maps a canonical recipient id to its address. It is package-visible so that
		 * Threads.delete can drop entries.
		 */
		static ConcurrentHashMap<Long,String> mRecipentCache = new ConcurrentHashMap<Long,String>();
	    
	    public static int clearUnreadCount(ContentResolver contentResolver, String address) {
	    	// The clause is limited to rows whose unread_count is above 0. Threads already at zero
	    	// are not rewritten, so the returned count is the number of threads actually cleared.
	    	String num_null = getParameterizedPhoneNumberComparisionSelection(Threads.Columns.ADDRESS, address);
	    	num_null += " AND " + Threads.Columns.UNREAD_COUNT + " > 0";
	    	
	        ContentValues values = new ContentValues();
	        values.put(Threads.Columns.UNREAD_COUNT, 0);
	        return Threads.update(contentResolver,values,num_null,new String[]{address,address});
	    }
		
		/**
		 * Retrieve the thread id corresponding to the given contact
		 */
		private static Long getInternalThreadId(ContentResolver cr, String contact) {
	    	// Searches the app's threads cache table by address; the first matching row wins and
	    	// is remembered in mSingleThreadsCache. Query failures are swallowed and give null.
	    	String selection = getParameterizedPhoneNumberComparisionSelection(Threads.Columns.ADDRESS, contact);
	        Cursor c = Threads.query(cr,new String[]{"_id"}, selection, new String[]{contact,contact}, null);
	        
	        Long threadId = null;
	        
	        try {
	            if (c != null) {
	                if(c.moveToNext()) {
	                	threadId = c.getLong(0);
	                    mSingleThreadsCache.put(contact,threadId);
	                }
	            }
	        } catch(Exception e) {
				
			} finally {
	            if (c != null) {
	                c.close();
	            }
	        }
	        return threadId;
	    }

	    private static Long getNativeRecipient(ContentResolver cr, String contact) {
	    	String column_name = Threads.Columns.ADDRESS;
	    	// Reuses the address column name to find the platform recipient id in
	    	// canonical-addresses, and records id to contact in mRecipentCache so getRecipient can
	    	// skip the query.
	    	String selection = getParameterizedPhoneNumberComparisionSelection(column_name,contact);
	        Cursor c = cr.query(NATIVE_CANONICAL_ADDRESSES_URI, new String[]{"_id"},selection, new String[]{contact,contact}, null);
	        
	        Long recipientId = null;
	        
	        try {
	            if (c != null) {
	                if(c.moveToFirst()) {
	                	recipientId = c.getLong(0);
	                    mRecipentCache.put(recipientId,contact);
	                }
	            }
	        } catch(Exception e) {
				
			} finally {
	            if (c != null) {
	                c.close();
	            }
	        }
	        return recipientId;
	    }
	    
	    private static Long getNativeThreadId(ContentResolver cr, String contact) {
	        Long recipient = getNativeRecipient(cr,contact);
	        Long threadId = null;
	        
	        if(recipient != null) {
		    	Uri thread_uri = Telephony.Threads.CONTENT_URI.buildUpon()
				.appendQueryParameter("simple", "true")
				.appendQueryParameter("thread_type", "0")
				.build();
		    	
		    	// Exact equality on recipient_ids matches only threads whose recipient list is
		    	// this single id, so group conversations do not match. message_count>0 skips empty
		    	// threads.
		    	String selection = "recipient_ids = " + recipient + " AND message_count>0";
		    	
		        Cursor c = cr.query(thread_uri,new String[]{"_id"}, selection, null, null);
		        
		        try {
		            if (c != null) {
		                if(c.moveToNext()) {
		                	threadId = c.getLong(0);
		                	mSingleThreadsCache.put(contact,threadId);
		                }
		            }
		        } catch(Exception e) {
					
				} finally {
		            if (c != null) {
		                c.close();
		            }
		        }
	        }
	        return threadId;
	    }
	    
	    public static String getRecipient(ContentResolver cr, long recipentId) {
	    	// Ids of 0 or below give null. A cached non-empty address is returned directly;
	    	// otherwise the singular canonical-address URI is queried and the result cached.
	    	// Errors are swallowed and yield null.
	    	if(recipentId <= 0)
	    		return null;
	    	
	    	String contact = mRecipentCache.get(recipentId);
	    	
	    	if(!StringUtils.isEmpty(contact))
	    		return contact;
	    	
	        Cursor c = cr.query(ContentUris.withAppendedId(NATIVE_CANONICAL_ADDRESS_URI, recipentId), new String[] {"address"}, null, null, null);
	        try {
	            if (c != null && c.moveToFirst()) {
	            	contact = c.getString(0);
	            	mRecipentCache.put(recipentId,contact);
	            }
			} catch(Exception e) {
				
			}finally {
	            if (c != null) {
	                c.close();
	            }
	        }
			return contact;
	    }

		/**
		 * Retrieve the thread id corresponding to the given contact
		 */
		public static Long getThread(ContentResolver cr, String contact) {
			// Lookup order is: normalize the contact, then mSingleThreadsCache, then the app's
			// table, then the platform provider. An id of 0 or below from the first two steps
			// counts as a miss, but the native result is returned without that check and may be
			// null.
			if(StringUtils.isEmpty(contact))
				return null;
			
			contact = getValidContact(contact);
			Long threadid = mSingleThreadsCache.get(contact);
			if(threadid != null && threadid > 0) {
				return threadid;
			}
			
			threadid = getInternalThreadId(cr,contact);
			
			if(threadid != null && threadid > 0){
				return threadid;
			}
		
			
			return getNativeThreadId(cr,contact);
		}
		
		/**
		 * Retrieve the contact corresponding to the given thread id
		 */
		public static String getThread(ContentResolver cr, long thread_id) {
			// Negative ids give null, but 0 is still looked up.
			if(thread_id < 0)
				return null;
			
			String contact = null;
			// This is a linear scan of the cache for the reverse lookup. The loop does not stop at
			// a match, so if several contacts map to this id, the last one in iteration order is
			// used.
			for(Map.Entry<String, Long> entry : mSingleThreadsCache.entrySet()) {
				if(thread_id == entry.getValue()) {
					contact = entry.getKey();
				}
			}

			if(!StringUtils.isEmpty(contact)) {
				return contact;
			}
			
	        // On a cache miss the stored address is returned as read. The cache key is its
	        // normalized form, so later getThread(String) calls for that contact hit the cache.
	        Cursor cursor = Threads.query(cr, new String[]{ Threads.Columns.ADDRESS }, "_id = " + thread_id, null);
	        
	        try {
	            if (cursor != null) {
	                if(cursor.moveToNext()) {
	                	contact = cursor.getString(0);
	                	String validcontact = getValidContact(contact);
	                	if(validcontact != null) {
		                	mSingleThreadsCache.put(validcontact,thread_id);
	                	}
	                }
	            }
	        } catch(Exception e) {
				
			} finally {
	            if (cursor != null) {
	                cursor.close();
	            }
	        }
			return contact;
		}
		
		/**
		 * Validate the contact
		 */
		public static String getValidContact(String contact) {
			if(StringUtils.isEmpty(contact))
				return null;
			
			String validcontact = null;
			
				// A hit avoids the provider round trip; a miss falls through to ThreadAddresses,
				// which reads or creates the persisted formatted entry.
				validcontact = mContactLookupCache.get(contact);
				
				if(!StringUtils.isEmpty(validcontact)) {
					return validcontact;
				}
			
			validcontact = ThreadAddresses.getOrCreateFormattedAddress(contact);
			
			if(!StringUtils.isEmpty(validcontact)) {
				mContactLookupCache.put(contact,validcontact);
			}
			
			return validcontact;
		}
		
		public static void invalidate() {
			// Clears only the contact-to-thread map; normalized contacts and recipient addresses
			// stay cached.
			mSingleThreadsCache.clear();
		}
		
		public static void invalidateContactLookup() {
			invalidateContactLookup(true);
		}
		
		/**
		 * The no-argument form passes true, which also deletes every persisted ThreadAddresses
		 * row; pass false to drop only the in-memory map.
		 */
		public static void invalidateContactLookup(boolean clear_persist_cache) {
			mContactLookupCache.clear();
			if(clear_persist_cache) {
				ThreadAddresses.deleteAll();
			}
		}
	}
	
	public static class Threads {
	    /**
	     * Extends Telephony.ThreadsColumns, so the platform's thread column names are available
	     * next to the cache table's extra columns.
	     */
	    public class Columns implements Telephony.ThreadsColumns {
	    	
	    	public static final String ADDRESS = "address";
	    	
	        public static final String MESSAGE_MIME_TYPE = "msg_mime_type";
	        
	        public static final String MESSAGE_BOX = "msg_box";
	    	
	    	public static final String MESSAGE_TYPE = "msg_type";

	    	public static final String MESSAGE_STATUS = "msg_status";

	    	public static final String UNREAD_COUNT = "unread_count";
	    }
	    
		public static final String TABLE = "mmssms_threads";
		public static final String TYPE_DISCRIMINATOR_COLUMN_SMS = "sms";
		public static final String TYPE_DISCRIMINATOR_COLUMN_MMS = "mms";

		/**
		 * Rows live in XMSData's provider under cache/threads, not in the platform provider.
		 */
		public static final Uri CONTENT_URI = XMSData.CONTENT_URI.buildUpon().appendPath("cache").appendPath("threads").build();
		
		public static final String[] DEFAULT_PROJECTION = new String[]{
	    	"_id",
	    	"date",
	    	"recipient_ids",
	    	"message_count",
	    	"read",
	        "snippet",
	        "snippet_cs",
	        "type",
	    	"error",
	    	"has_attachment",
	    	Columns.UNREAD_COUNT,
	    	Columns.ADDRESS,
	    	Columns.MESSAGE_MIME_TYPE,
	    	Columns.MESSAGE_BOX,
	    	Columns.MESSAGE_TYPE,
	    	Columns.MESSAGE_STATUS,
	    };

		/**
		 * Each index is the position of the matching name in DEFAULT_PROJECTION, so reordering the
		 * array requires renumbering these constants.
		 */
		public static final int DEFAULT_PROJECTION_COL_ID = 0;
		public static final int DEFAULT_PROJECTION_COL_DATE = 1;
		public static final int DEFAULT_PROJECTION_COL_RECIPIENT_IDS = 2;
		public static final int DEFAULT_PROJECTION_COL_MESSAGE_COUNT = 3;
		public static final int DEFAULT_PROJECTION_COL_READ = 4;
		public static final int DEFAULT_PROJECTION_COL_SNIPPET = 5;
		public static final int DEFAULT_PROJECTION_COL_SNIPPET_CHARSET = 6;
		public static final int DEFAULT_PROJECTION_COL_TYPE = 7;
		public static final int DEFAULT_PROJECTION_COL_ERROR = 8;
		public static final int DEFAULT_PROJECTION_COL_HAS_ATTACHMENT = 9;
		public static final int DEFAULT_PROJECTION_COL_UNREAD_COUNT = 10;
		public static final int DEFAULT_PROJECTION_COL_ADDRESS = 11;
		public static final int DEFAULT_PROJECTION_COL_MIME_TYPE = 12;
		public static final int DEFAULT_PROJECTION_COL_MESSAGE_BOX = 13;
		public static final int DEFAULT_PROJECTION_COL_MESSAGE_TYPE = 14;
		public static final int DEFAULT_PROJECTION_COL_MESSAGE_STATUS = 15;

		public static final String DEFAULT_SORT_ORDER = "date DESC";
	    
		public static int delete(ContentResolver contentResolver, String where, String[] selectionArgs) {
			try{
				// Treats the first selection argument as a recipient id and drops that cache
				// entry. When the argument is missing, null or not a number, the whole recipient
				// cache is cleared instead.
				Helper.mRecipentCache.remove(Long.valueOf(selectionArgs[0]));
			} catch(NumberFormatException | NullPointerException | ArrayIndexOutOfBoundsException nfe) {
				Helper.mRecipentCache.clear();
			}
			return contentResolver.delete(CONTENT_URI,where,selectionArgs);
		}
		
		public static Uri insert(ContentResolver contentResolver, ContentValues values) {
			return contentResolver.insert(CONTENT_URI,values);
		}
		
		public static Cursor query(ContentResolver contentResolver, String[] projection) {
			return contentResolver.query(CONTENT_URI, projection, null, null, DEFAULT_SORT_ORDER);
		}
		
		public static Cursor query(ContentResolver contentResolver, String[] projection, String selection, String sortOrder) {
			return query(contentResolver,projection, selection, null, sortOrder);
		}
		
		public static Cursor query(ContentResolver contentResolver, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// A null sortOrder falls back to newest first. The four-argument overload passes null
			// selection arguments, so its selection must carry no placeholders.
			return contentResolver.query(CONTENT_URI, projection, selection, selectionArgs, (sortOrder==null)?(DEFAULT_SORT_ORDER):(sortOrder));
		}
	    
		public static int update(ContentResolver cr, ContentValues values, String selection, String[] selectionArgs) {
	    	return cr.update(CONTENT_URI, values, selection, selectionArgs);
	    }
	}
}
