/*
 * Simple XML maps an XML document with an interpark root and an optional service child onto these
 * classes, binding each annotated field by its element name.
 */
package com.valmefen.library.openid.token.model

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

@Root(name = "interpark")
data class MemberApiResponse(@field:Element(name = "service", required = false)
                             var service: Service? = null) {

    /**
     * Each element is optional, so a missing tag leaves its field null rather than failing the
     * parse.
     */
    @Root(name = "service")
    data class Service(
        @field:Element(name = "mktValue", required = false) var mktValue: String?=null,
        @field:Element(name = "pwdModDts", required = false) var pwdModDts: String?=null,
        @field:Element(name = "returnCode", required = false) var returnCode: String?=null)
}
