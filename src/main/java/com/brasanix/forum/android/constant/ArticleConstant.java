/*
 * Holds a flat set of string constants, mostly short key names plus four words for kinds of
 * content, for code that implements or imports this interface. It adds to the constants of
 * BaseRestfulApiConstant, so an implementer sees both sets unqualified.
 */
package com.brasanix.forum.android.constant;

/**
 * Interface fields are implicitly public, static and final, so each value below is a compile-time
 * constant that the compiler copies into calling classes; changing one means rebuilding every
 * class that uses it.
 */
public interface ArticleConstant extends BaseRestfulApiConstant{
	
	static final String RS                       = "rs";
	static final String ERRCODE                  = "errcode";
	static final String ERRINFO                  = "errInfo";
	
	static final String ARTICLE_URL              = "articleUrl";
	static final String ALLOW_COMMENT            = "allowComment";
	static final String ID                       = "id";
	static final String TITLE                    = "title";
	static final String USER_NAME                = "username";
	static final String CAT_NEMA                 = "catName";
	static final String BOARD_NAME               = "board_name";
	static final String DATElINE                 = "dateline";
	static final String AUTHOR                   = "author";
	static final String VIEW_NUM                 = "viewNum";
	static final String BODY                     = "body";
	static final String COMMENT_NUM              = "commentNum";
	static final String PAGE_COUNT               = "pageCount";
	static final String ORIGINAL_INFO            = "originalInfo";
	static final String QUOTE_COMMENT_ID         = "quoteCommentId";
	 
	static final String NEWS_INFO                = "newsInfo";
	static final String FROM                     = "from";
	
	static final String ID_TYPE                  = "idType" ;
	static final String INFOR                    = "infor";
	static final String TITME                    = "time";
	static final String SOURCE                   = "source";
	static final String SUMMARY                  = "summary";
	static final String POSTINFO                 = "postInfo";
	
	static final String JSON                     = "json";
	
	static final String UID                      = "uid";
	static final String AVATAR                   = "avatar";
	static final String AID                      = "aid";
	static final String ACTION                   = "action";
	static final String CONTENT                  = "content";
	
	static final String TOPIC_CONTENT            ="topic_content";
	static final String TYPE                     = "type";
	
	static final String EXTRAINFO				 = "extraInfo";
	
	/**
	 * These four hold lowercase words for kinds of content rather than field names; string
	 * comparison is case-sensitive, so "Text" would not match CONTENT_TYPE_TEXT.
	 */
	static final String CONTENT_TYPE_TEXT        = "text";
	static final String CONTENT_TYPE_IMAGE       = "image";
	static final String CONTENT_TYPE_VIDEO       = "video";
	static final String CONTENT_TYPE_AUDIO       = "audio";
	
	static final String CREATE_TIME              = "create_time";
	
}
