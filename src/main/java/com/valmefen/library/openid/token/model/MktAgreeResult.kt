/*
 * Simple XML maps an XML document with an interpark root and an optional member child onto these
 * classes.
 */
package com.valmefen.library.openid.token.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "interpark")
data class MktAgreeResult(@field:Element(name = "member", required = false)
                          var member: MktMember? = null) {

    /**
     * Only returnCode is read. A missing tag leaves it null.
     */
    @Root(name = "member")
    data class MktMember(
        @field:Element(name = "returnCode", required = false) var returnCode: String? = null)
}
