package com.valmefen.app.stay.record;

import java.io.Serializable;

/**
 * The answer of RetrofitService.getMyEvalData; nothing reads its values.
 */
public class RecordMyEval implements Serializable {
}
